/*
 * Collects the customer and the amount for a payment before opening ScanCode. The customer either
 * comes from a username search, where CustomerSearchTask fills the read-only name, email and phone
 * fields, or is typed in by hand once Walk in Customer is ticked. A TextWatcher limits the amount
 * to digits with one '.' and at most two decimals, and shows baseTotal plus the amount with the
 * currency name. On opening, InitTask calls the merchant-commission endpoint and reacts only to an
 * expired-token reply by opening MainActivity. Proceed validates the form, writes the customer and
 * amount strings to "MyPrefs", and starts ScanCode.
 */
package melvero.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import melvero.app.helper.AppUtils;
import melvero.app.helper.DialogHelper;
import melvero.app.helper.HttpRequest;
import melvero.app.ui.LanguageFragment;
import melvero.dataaccess.implementation.TranslationDAO;

import my.fragment.dailog.CustomerInfo;

import org.json.JSONObject;

public class CustomerFragment extends LanguageFragment {
    /**
     * The hosting activity, captured in onCreateView. The tasks, toasts and dialogs all use it.
     */
    Context context;
    /**
     * "0.##" keeps at most two fraction digits and drops trailing zeros, so 12.50 prints as
     * "12.5", 3.456 as "3.46" and 7.0 as "7". English symbols keep the '.' in every locale, since
     * ScanCode parses the stored amount back with Double.parseDouble.
     */
    DecimalFormat amountFormat = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
    EditText usernameField,customerNameField,emailField,phoneField,amountField;
    CheckBox walkInCheckBox;
    Button searchButton;
    TextView totalView;
    SharedPreferences prefs;
    DialogHelper alertHelper = new DialogHelper();
    /**
     * Appended to the stored customer name. It is a space plus the translated "(Walk-in-Customer)"
     * while the box is ticked, and empty otherwise.
     */
    String walkInSuffix = "";
    HashMap<String, String> translations;
    /**
     * A static copy of the page translations, so translateStatic works without an instance. It
     * holds the map from the most recent onCreateView.
     */
    static HashMap<String,String> sharedTranslations;
    /**
     * The amount parsed at the last edit. Proceed rejects the form while it is zero or below.
     */
    double amountValue = 0;
    /**
     * Added to the typed amount to form the Grand Total. It is parsed back from the total label.
     */
    double baseTotal;
    ProgressDialog progressDialog = null;
    /**
     * Set true only by a successful username search, and reset each time the view is created.
     */
    boolean customerLoaded;
    /**
     * The separator the amount watcher looks for when choosing which characters the field accepts.
     */
    String decimalSeparator;

    /**
     * Builds the form, wires the listeners, and starts InitTask if a network is present.
     * Translations are loaded first because every label goes through translate.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer, null);
        context = getActivity();
        customerLoaded = false;
        TranslationDAO translationDAO = new TranslationDAO(context);
        translations = translationDAO.getTranslationByPageId(getResources().getInteger(R.integer.customer_page_id));
        // A second load of the same page, stored in the static map for translateStatic.
        sharedTranslations =  translationDAO.getTranslationByPageId(getResources().getInteger(R.integer.customer_page_id));
        // The decimal separator the amount field accepts ('.', as in English) is what
        // afterTextChanged looks for when choosing which characters the field accepts.
        DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        decimalSeparator = Character.toString(symbols.getDecimalSeparator());

        TextView customerInfoHead = (TextView)view.findViewById(R.id.customerinfohead);
        TextView footText = (TextView)view.findViewById(R.id.submittext);
        footText.setText(translate("Proceed"));
        customerInfoHead.setText(translate("Customer Information"));

        TextView username = (TextView)view.findViewById(R.id.title_2);
        TextView custname = (TextView)view.findViewById(R.id.title_3);
        TextView custemail = (TextView)view.findViewById(R.id.title_4);
        TextView custphone = (TextView)view.findViewById(R.id.title_5);

        username.setText(translate("Username"));
        custname.setText(translate("Customer Name"));
        custemail.setText(translate("Email Address"));
        custphone.setText(translate("Phone Number"));

        usernameField = (EditText)view.findViewById(R.id.textField);
        usernameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus){
                    hideKeyboard(view);
                }
            }});
        customerNameField = (EditText)view.findViewById(R.id.textField1);
        customerNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus){
                    hideKeyboard(view);
                }
            }});
        searchButton = (Button)view.findViewById(R.id.btnSearchs);
        searchButton.setText(translate("Search"));
        searchButton.setOnClickListener(this);
        searchButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus){
                    hideKeyboard(view);
                }
            }});
        emailField = (EditText)view.findViewById(R.id.textField2);
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus){
                    hideKeyboard(view);
                }
            }});
        phoneField = (EditText)view.findViewById(R.id.textField3);
        phoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus){
                    hideKeyboard(view);
                }
            }});

        amountField = (EditText)view.findViewById(R.id.editText1);
        // The first listener accepts a sign and a decimal point. afterTextChanged swaps it out
        // after the first edit.
        amountField.setKeyListener(DigitsKeyListener.getInstance(true, true));
        amountField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus){
                    hideKeyboard(view);
                }
            }});
        // The details fields stay read-only until Walk in Customer is ticked. A search fills them
        // without enabling them.
        customerNameField.setEnabled(false);
        emailField.setEnabled(false);
        phoneField.setEnabled(false);

        walkInCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
        walkInCheckBox.setText(translate("Walk in Customer"));
        // Ticking clears and locks the username and search, and unlocks the manual fields.
        // Unticking reverses the locks but keeps any text already typed.
        walkInCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked == true) {
                    usernameField.setText("");
                    usernameField.setEnabled(false);
                    searchButton.setEnabled(false);
                    walkInSuffix = " "+translate("(Walk-in-Customer)");
                    customerNameField.setEnabled(true);
                    emailField.setEnabled(true);
                    phoneField.setEnabled(true);

                } else {
                    usernameField.setEnabled(true);
                    searchButton.setEnabled(true);
                    walkInSuffix = "";
                    customerNameField.setEnabled(false);
                    emailField.setEnabled(false);
                    phoneField.setEnabled(false);
                }
            }
        });

        prefs = context.getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);

        double total = 0.0;

        final String revenueWithCurrency[] = new String[1];

        TextView amountLabel = (TextView)view.findViewById(R.id.general_1);
        amountLabel.setText(translate("Amount"));

        TextView grandTotalLabel = (TextView)view.findViewById(R.id.title_6);
        grandTotalLabel.setText(translate("Grand Total"));
        totalView = (TextView)view.findViewById(R.id.text_6);

        // With total 0.0 the label reads "0" + "0.0" = "00.0", and Double.parseDouble turns that
        // back into 0.0 for baseTotal.
        if(total<1){
            totalView.setText("0"+String.valueOf(total));
        }else
            totalView.setText(String.valueOf(total));
        baseTotal = Double.parseDouble(totalView.getText().toString());
        amountField.addTextChangedListener(new TextWatcher() {

            // Parses the amount on every change and refreshes the total and amountValue. An empty
            // field counts as 0.0.
            public void afterTextChanged(Editable s) {
                // Once the separator is present, only digits are accepted, so a second
                // separator cannot be typed. Either listener replaces the signed one, so '-'
                // cannot be typed after the first edit.
                if(s.toString().contains(decimalSeparator)) {
                    amountField.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                } else {
                    amountField.setKeyListener(DigitsKeyListener.getInstance(".0123456789"));
                }
                String enteredAmount = amountField.getText().toString();
                double parsedAmount = 0.0;
                int firstMinus =-1;
                int firstDot =-1;
                int lastMinus =-1;
                double amount = 0.00;
                if (enteredAmount.matches("")) {
                    parsedAmount = 0.0;
                } else {
                    String val="";
                    // Each position is -1 when the character is absent.
                    firstMinus = enteredAmount.indexOf("-");
                    firstDot = enteredAmount.indexOf(".");
                    lastMinus = enteredAmount.lastIndexOf("-");

                    // A '-' anywhere but the first position drops the last character, so "12-"
                    // becomes "12". setText runs this watcher again on the shorter text.
                    if(lastMinus!=0 && lastMinus!=-1){
                        enteredAmount = enteredAmount.substring(0,enteredAmount.length()-1);
                        amountField.setText(enteredAmount);
                    }

                    // A lone "-" counts as zero.
                    if (enteredAmount.contains("-") && enteredAmount.length() == 1) {
                        parsedAmount = 0.0;
                    }else if((enteredAmount.contains(".") && enteredAmount.length() == 1) && !(amountField.getText().toString()).contains(".")){
                        parsedAmount = 0.0;
                        amountField.setText("0.");
                    }else if(firstMinus==0 && firstDot==1){
                        parsedAmount = 0.0;
                        amountField.setText("-0.0");
                    }else{
                        // If parsing fails, parsedAmount stays 0.0 and only the stack trace is
                        // logged.
                        try{
                            parsedAmount = Double.parseDouble(enteredAmount);
                        }catch (Exception e){
                            val = enteredAmount.substring(enteredAmount.lastIndexOf(".")+1);
                            e.printStackTrace();
                        }
                    }
                }
                if(revenueWithCurrency[0]!=null){
                    amount = parsedAmount;
                    // The currency name comes from prefs with "GBP" as the default. Example:
                    // baseTotal 0.0 and input "12.50" show "GBP 12.5".
                    totalView.setText(prefs.getString("currencyName","GBP")+" "+amountFormat.format(baseTotal+parsedAmount));

                }else{
                    amount = parsedAmount;
                    totalView.setText(prefs.getString("currencyName","GBP")+" "+amountFormat.format(baseTotal+parsedAmount));
                }
                amountValue = amount;

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            // Trims input to two fraction digits when the last character is not '.'. Example:
            // "12.345" has '.' at index 2, and 2+3 = 5 <= 5, so it becomes "12.34" with the cursor
            // at the end. setText runs the watcher again on the trimmed text.
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String str=s.toString();

                if(str.contains(".")){

                    if(s.charAt(s.length()-1)!='.')
                    {
                        // allow at most two digits after the decimal point
                        if (str.indexOf(".") + 3 <= str.length() - 1) {
                            str =str.substring(0, str.indexOf(".") + 3);
                            amountField.setText(str);
                            amountField.setSelection(str.length());
                        }
                    }

                }

            }
        });

        LinearLayout proceedButton = (LinearLayout)view.findViewById(R.id.btnEnter);
        proceedButton.setOnClickListener(this);

        // The body is null, and sendRequest's cast of a null third argument succeeds.
        if(AppUtils.isNetworkAvailable(context)){
            String endpoint = getString(R.string.adminServerBaseUrl)+ getString(R.string.getMerchantCommission);
            String token = prefs.getString("token", null);
            new  InitTask().execute(endpoint,token,null);
        }else{
            // Without a network at creation, Proceed stays disabled for the life of this view.
            proceedButton.setEnabled(false);
            Toast.makeText(context,translate("It seems you don't have internet connectivity."),Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    /**
     * Fetches the merchant commission at startup. Its reply is acted on only for an invalid or
     * expired token, and any other reply just closes the dialog.
     */
    public class InitTask extends AsyncTask<Object, Void, String> {
        JSONObject payload = null;
        String token = null;
        String endpoint = null;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(translate("Loading..."));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected String doInBackground(Object... data) {
            return sendRequest(data);
        }

        protected void handleResponse(String response) {

            // Dismissed before parsing, so the dialog closes even if the reply cannot be read.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                JSONObject responseJson = new JSONObject(response);
                boolean hasError = Boolean.parseBoolean(responseJson.getString("HasError"));
                String msg = responseJson.getString("Msg");

                // The comparison is exact, so any change to the server's wording skips the
                // redirect. The redirect opens MainActivity with FragmentId 19.
                if (msg.equals("Token is invalid or expired")) {
                    Intent login = new Intent(context, MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("FragmentId", 19);
                    login.putExtras(bundle);
                    startActivity(login);
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Unpacks endpoint, token and body by position, as passed to execute.
         */
        protected String sendRequest(Object... data) {
            String endpoint = (String) data[0];
            String token = (String) data[1];
            JSONObject payload = (JSONObject) data[2];
            HttpRequest httpRequest = new HttpRequest(endpoint, token,
                    payload, context);

            return httpRequest.send();
        }

        @Override
        protected void onPostExecute(String response) {
            handleResponse(response);
        }
    }


    /**
     * Uses its own loadingDialog, not the shared progressDialog, so it does not disturb InitTask's
     * dialog.
     */
    private class CustomerSearchTask extends AsyncTask<String, Void, String>{
        ProgressDialog loadingDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setMessage(translate("Please Wait..."));
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return requestCustomer(params);
        }

        @Override
        protected void onPostExecute(String response) {
            handleCustomerResponse(response);
        }

        /**
         * Sends {"username": name} through the HttpRequest constructor that takes
         * AppUtils.buildAuthHash(name) instead of the stored token. An exception yields null,
         * which the handler reports as lost connectivity.
         */
        protected String requestCustomer(String...params) {
            try{
                JSONObject payload = new JSONObject();
                payload.put("username",params[0]);
                String endpoint = getString(R.string.adminServerBaseUrl)+ getString(R.string.userProfileUrl);
                HttpRequest httpRequest = new HttpRequest(endpoint, payload, context,AppUtils.buildAuthHash(params[0]));
                return httpRequest.send();
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        /**
         * A null response means the request threw. A reply that cannot be parsed is only logged,
         * with no toast.
         */
        protected void handleCustomerResponse(String response){
            super.onPostExecute(response);
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }

            if(response != null){
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // Compares by text, so HasError passes whether the server sends it as a
                    // boolean or as the string "false".
                    if(responseJson.get("HasError").toString().contains("false")){
                        customerLoaded = true;
                        // Takes the Value of the first EntityDictionary entry, a JSON string that
                        // Gson maps onto CustomerInfo.
                        String entityDict = ""+responseJson.getJSONArray("EntityDictionary").getJSONObject(0).getString("Value");
                        Gson gson = new Gson();
                        CustomerInfo customerInfo = gson.fromJson(entityDict, CustomerInfo.class);

                        // Concatenating with "" turns a null getter result into the text "null".
                        customerNameField.setText(""+customerInfo.getCustomer_Name());
                        emailField.setText(""+customerInfo.getEmail_address());
                        phoneField.setText(""+customerInfo.getMobile_Number());

                        // Hiding the checkbox after a match stops a switch to walk-in, and the
                        // filled fields stay read-only.
                        walkInCheckBox.setVisibility(View.GONE);
                        customerNameField.setEnabled(false);
                        emailField.setEnabled(false);
                        phoneField.setEnabled(false);
                    }else{
                        Toast.makeText(context,translate("No User Name with this Name"),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{

                Toast.makeText(context, translate("It seems you don't have internet connectivity."),Toast.LENGTH_SHORT).show();
            }



        }
    }



    /**
     * Search runs only while walk-in is unticked. Proceed checks, in order, for a customer, then a
     * positive amount, before writing prefs.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.btnSearchs && walkInCheckBox.isChecked() == false){
            hideKeyboard(v);
            String username = usernameField.getText().toString();


            // The username rules come from the inherited isStringValid.
            if(isStringValid(username)){
                new CustomerSearchTask().execute(username);
            }else{
                Toast.makeText(context, translate("Kindly provide a valid Username"), Toast.LENGTH_SHORT).show();
            }


        }

        if (v.getId() == R.id.btnEnter) {

            if (AppUtils.isNetworkAvailable(context)) {

                String customerName = customerNameField.getText().toString();

                if ((walkInCheckBox.isChecked() == false) && !isStringValid(customerName)){

                    alertHelper.showDialog(context, translate("Warning"), translate("Please select username or check Walk in Customer to proceed!!!"), false);

                }else if((!customerLoaded && amountField.getText().toString().isEmpty()) || amountValue <=0.0){
                    alertHelper.showDialog(context, translate("Warning"), translate("Please enter amount."), false);
                }
                else if (amountField.getText().toString().length() > 0 && !amountField.getText().toString().isEmpty()) {
                    prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Both customerusername and customername take the name field's text, and only
                    // customername gets the walk-in suffix.
                    editor.putString("customerusername",customerNameField.getText().toString());
                    editor.putString("customername",customerNameField.getText().toString()+walkInSuffix);
                    editor.putString("customeremail",emailField.getText().toString());
                    editor.putString("customerphone",phoneField.getText().toString());
                    String val="";
                    val = amountField .getText().toString();
                    // Stores "0" for an empty field.
                    if(val.matches("")){
                        val = "0";
                        editor.putString("otheramount", val);

                    }else{
                        // Reformats with amountFormat, so "12.50" is stored as "12.5".
                        val = amountFormat.format(Double.parseDouble(val));
                        editor.putString("otheramount", val);
                    }

                    // commit writes synchronously, so the values are saved before ScanCode starts.
                    editor.commit();



                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing ScanCode and
                    // brings that one forward.
                    Intent intent = new Intent(context,ScanCode.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    alertHelper.showDialog(context, translate("Warning"), translate("Please enter amount."), false);
                }
            } else {

                Toast.makeText(context, translate("Internert connnection required"),Toast.LENGTH_SHORT).show();

            }
        }
    }


    /**
     * Returns the text unchanged when the page has no entry for it.
     */
    public String translate(String text){
        return (translations.containsKey(text)) ? translations.get(text) : text;
    }


    /**
     * Reads the static map, so some instance's onCreateView must have run first.
     */
    public static String translateStatic(String text){
        return (sharedTranslations.containsKey(text)) ? sharedTranslations.get(text) : text;
    }




}
