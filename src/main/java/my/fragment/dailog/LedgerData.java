/*
 * Plain string holder for one ledger line. It is filled through the setters and read by
 * LedgerListAdapter through the getters.
 */
package my.fragment.dailog;

/**
 * One ledger row. It only stores values; LedgerFragment stores the amounts already formatted as
 * display text.
 */
public class LedgerData {
    /**
     * indx can be set but has no getter, so the adapter never shows it.
     */
    private String indx;
    /**
     * Every field starts as null. An unset field reaches TextView.setText as null, which a
     * TextView shows as empty text.
     */
    private String TransId;
    private String TransactionDate;
    private String TransactionDetail;
    private String Received;
    private String Park;
    /**
     * Amounts and quantities are kept as strings, so no arithmetic or formatting happens in this
     * class.
     */
    private String Quantity;
    private String Balance;

    public void setIndx(String indx) {
        this.indx = indx;
    }

    public String getTransId() {
        return TransId;
    }

    public void setTransId(String transId) {
        this.TransId = transId;
    }

    public String getTransactionDate() {
        return TransactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.TransactionDate = transactionDate;
    }

    public String getTransactionDetail() {
        return TransactionDetail;
    }

    public void setTransactionDetail(String transactionDetail) {
        this.TransactionDetail = transactionDetail;
    }

    public String getReceived() {
        return Received;
    }

    public void setReceived(String received) {
        this.Received = received;
    }

    public String getPark() {
        return Park;
    }

    public void setPark(String park) {
        this.Park = park;
    }

    public String getQuantity() {
        return Quantity;
    }

    public void setQuantity(String quantity) {
        this.Quantity = quantity;
    }

    public String getBalance() {
        return Balance;
    }

    public void setBalance(String balance) {
        this.Balance = balance;
    }
}
