/*
 * Read-only data object with no setters. Values arrive only through Gson's reflection, so renaming
 * a field stops its key from being mapped.
 */
package my.fragment.dailog;

/**
 * The customer look-up reply, filled by Gson. Field names are the JSON keys; a key that is
 * missing leaves its field null.
 */
public class CustomerInfo {
    private String Customer_Name;
    private String Email_address;
    private String Mobile_Number;

    public String getCustomer_Name() {
        return Customer_Name;
    }

    public String getEmail_address() {
        return Email_address;
    }

    public String getMobile_Number() {
        return Mobile_Number;
    }
}
