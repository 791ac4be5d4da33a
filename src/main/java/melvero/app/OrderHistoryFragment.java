/*
 * Shows a filterable list of the user's orders loaded from a server. onCreateView translates the
 * labels, fills a three-entry status spinner, reads the saved token from the "MyPrefs" preferences
 * and starts TokenCheckTask. A spinner selection, the search button and the previous button all
 * lead to loadOrders, which clears the shared orders list, builds a JSON request and starts
 * OrderListLoadTask. That task sends the request off the main thread, then parses the reply,
 * refills orders and attaches a new OrderAdapter, which draws one row per order with a button to
 * open its invoice.
 */
package melvero.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.internal.widget.ListViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melvero.app.helper.AppUtils;
import melvero.app.helper.HttpRequest;
import melvero.app.ui.LanguageFragment;
import melvero.common.entity.ProductOrder;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryFragment extends LanguageFragment {

    /**
     * The list view whose adapter is replaced on every successful load.
     */
    private ListViewCompat ordersList;
    /**
     * Session token read from preferences in onCreateView, null if none is stored. Both tasks
     * receive it as their second parameter.
     */
    private String token;
    SharedPreferences prefs;
    /**
     * Null until the first successful load, which is why loadOrders and onClick check it before
     * notifying.
     */
    private ListAdapter adapter;
    /**
     * Backing list that OrderAdapter reads directly by position. It is cleared and refilled in
     * place, not replaced, so an attached adapter always sees the current contents.
     */
    private List<ProductOrder> orders = new ArrayList<ProductOrder>();
    /**
     * Most recent list parsed from the server; its entries are copied into orders and it is not
     * shown directly.
     */
    private List<ProductOrder> loadedOrders;
    /**
     * Page number sent in each request; it starts at 1, and the search and previous buttons set it
     * back to 1 when the search field holds text.
     */
    private int pageNumber = 1;
    private EditText searchField;
    private TextView searchButton;
    Spinner statusSpinner;
    ArrayAdapter<String> statusAdapter;
    HashMap<String, String> translations;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_history, null);

        //translation code starts

        TranslationDAO translationDAO = new TranslationDAO(getActivity());

        int pageId = getActivity().getResources().getInteger(R.integer.page_id_order_history);

        translations = translationDAO.getTranslationByPageId(pageId);

        statusSpinner = (Spinner) view.findViewById(R.id.filterSpinner);


        // The order of entries must match the positions loadOrders maps to statuses: 0 Recent, 1
        // Completed, 2 Pending. Only the displayed words are translated; the status sent to the
        // server is always the fixed English word.
        String[] spinnerArray = new String[3];

        spinnerArray[0] = translate("Recent");
        spinnerArray[1] = translate("Completed");
        spinnerArray[2] = translate("Pending");


        statusAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerArray);

        statusSpinner.setAdapter(statusAdapter);
        // A Spinner normally reports its initial selection once it is laid out, so this listener
        // also runs without user action and triggers the first load.
        statusSpinner.setOnItemSelectedListener(statusSelectedListener);

        View searchButtonLayout = view.findViewById(R.id.searchBtn);
        // Taps on this view and on the previous button reach onClick below.
        setTouchNClick(searchButtonLayout);

        View prevButtonLayout = view.findViewById(R.id.prevBtn);
        setTouchNClick(prevButtonLayout);


        // Get ListView object from xml
        ordersList = (ListViewCompat) view.findViewById(R.id.ordersList);

        final TextView invoiceLabel = (TextView) view.findViewById(R.id.header_label_1);
        invoiceLabel.setText(translate("Inv #"));

        final TextView amountLabel = (TextView) view.findViewById(R.id.header_label_2);
        amountLabel.setText(translate("Amount"));

        final TextView leoCoinLabel = (TextView) view.findViewById(R.id.LEOcoin);
        leoCoinLabel.setText(translate("LEOcoin"));

        final TextView dateLabel = (TextView) view.findViewById(R.id.Date);
        dateLabel.setText(translate("Date"));

        final TextView tvstatus = (TextView) view.findViewById(R.id.tvstatus);
        tvstatus.setText(translate("Status"));

        searchField = (EditText) view.findViewById(R.id.search_edit_txt);

        // Hides the soft keyboard whenever the search field loses focus; hideKeyboard comes from
        // LanguageFragment.
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(!hasFocus) {

                    hideKeyboard(v);

                }
            }
        });

        // The same view registered as searchButtonLayout above, cast to TextView so its label can
        // be translated.
        searchButton = (TextView) view.findViewById(R.id.searchBtn);

        searchButton.setText(translate("Search"));


        // The private "MyPrefs" file, the same one that OrderAdapter and SignUpFragment write to.
        prefs = getActivity().getApplicationContext().getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);

        token = prefs.getString("token", null);

        // Issuing HTTP Request for Authentication with the server
        String endpoint = getString(R.string.production_base_url);
        String servicePath = getString(R.string.token_check_service_path);
        String url = endpoint + servicePath;

        // The third parameter is null, so the token check sends no request body. The task runs
        // asynchronously, and the view is returned before any reply arrives.
        new TokenCheckTask().execute(url, token, null);


        return view;
    }

    /**
     * Clears the list, then either sends a request or shows an offline toast. With the spinner at
     * position 2, page 1 and order id 0, the body is
     * {"orderId":0,"pageNumber":1,"invoiceStatus":"Pending"}. Callers pass 0 as the order id when
     * no specific order is being searched for.
     */
    private void loadOrders(int pageNumber, long orderId) {

        // Cleared and redrawn before the network check, so old rows disappear even when no request
        // can be sent.
        orders.clear();
        if(adapter != null) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }

        if(AppUtils.isNetworkAvailable(getActivity())) {

            String endpoint = getString(R.string.production_base_url);
            String servicePath = getString(R.string.order_list_service_path);
            String url = endpoint + servicePath;

            JSONObject requestBody = new JSONObject();

            try {

                requestBody.put("orderId", orderId);

                requestBody.put("pageNumber", pageNumber);

                // Any position other than 1 or 2 sends "Recent", including position 0 and -1 for
                // no selection.
                int selectedStatus = statusSpinner.getSelectedItemPosition();

                if(selectedStatus == 1) {

                    requestBody.put("invoiceStatus", "Completed");

                } else if(selectedStatus == 2) {

                    requestBody.put("invoiceStatus", "Pending");

                } else {

                    requestBody.put("invoiceStatus", "Recent");

                }

            } catch (JSONException e) {

                e.printStackTrace();

            }

            // Runs asynchronously; orders stays empty until the task's handleResponse refills it.
            new OrderListLoadTask().execute(url, token, requestBody);

        } else {

            Toast.makeText(getActivity(), translate("Internet connection failed to load history"), Toast.LENGTH_SHORT).show();

        }


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each branch below ends in loadOrders or an empty list; pageNumber changes only when the
        // field holds text.
        if(v.getId() == R.id.searchBtn) {

            // An empty field reloads the current pageNumber with order id 0. Otherwise the page
            // resets to 1 and the text is sent as the order id; text that is not a whole number
            // within long range matches no order, so the list is emptied and no request is sent.
            if(searchField.getText().toString().matches("")) {

                loadOrders(pageNumber, 0);

            } else {

                pageNumber = 1;
                orders.clear();
                try {
                    loadOrders(pageNumber, Long.parseLong(searchField.getText().toString()));
                } catch (NumberFormatException e) {
                    if(adapter != null) {
                        ((BaseAdapter) adapter).notifyDataSetChanged();
                    }
                    Toast.makeText(getActivity(), translate("No records found"), Toast.LENGTH_SHORT).show();
                }

            }

        }

        // With an empty field this reloads the current page. With text in it, the search is
        // dropped: page 1 is loaded for all orders and the field is emptied.
        if(v.getId() == R.id.prevBtn) {

            if(searchField.getText().toString().matches("")) {

                loadOrders(pageNumber, 0);

            } else {

                pageNumber = 1;
                orders.clear();
                loadOrders(pageNumber, 0);
                // Emptied after the request has started; handleResponse also empties the field
                // when the reply arrives.
                searchField.setText("");

            }
        }
    }

    /**
     * Same fallback as the other screens: the translation when the key exists, otherwise the
     * English key.
     */
    public String translate(String text) {

        if (translations.containsKey(text)) {

            return translations.get(text);

        } else {

            return text;

        }

    }

    /**
     * Reloads from page 1 whenever a status is picked, and turns the search field on or off to
     * match.
     */
    private AdapterView.OnItemSelectedListener statusSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

            // loadOrders clears the list again and also redraws the adapter, so this clear alone
            // does not change the screen.
            orders.clear();

            if (pos == 0) {

                // Position 0 ("Recent") disables order-id search; the field's text is left as it
                // is.
                searchField.setEnabled(false);

            } else {

                searchField.setEnabled(true);

            }

            // Always requests page 1 with no order id, but it does not change the pageNumber
            // field, so a later empty search uses whatever page that field holds.
            loadOrders(1, 0);

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };


    /**
     * Shows a blocking progress dialog, sends the request in the background and parses the reply
     * on the main thread. The parameters must be a String url, a String token and a JSONObject
     * body, in that order; any other types fail with ClassCastException in doInBackground.
     */
    public class OrderListLoadTask extends AsyncTask<Object, Void, String> {

        JSONObject requestBody = null;
        String endpoint = null;
        String message = null;
        /**
         * Created in onPreExecute and dismissed in handleResponse; it is not cancelable, so the
         * user cannot close it while the request runs.
         */
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(getActivity());

            progressDialog.setMessage(translate("Please Wait..."));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(Object... params) {

            // When the task is already cancelled it returns at once; AsyncTask then calls
            // onCancelled instead of onPostExecute, so the dialog is not dismissed here.
            if (isCancelled()) {
                return null;
            }

            try {
                // Waits one second before every request. An interrupt cuts the wait short, and the
                // request is still sent.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            String url = (String) params[0];
            String token = (String) params[1];
            JSONObject requestBody = (JSONObject) params[2];

            // The reply string from HttpRequest is delivered to onPostExecute on the main thread.
            return new HttpRequest(url, token, requestBody, getActivity()).send();
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(String result) {

            handleResponse(result);
        }

        /**
         * The dialog is dismissed before parsing so it closes even when parsing fails. The whole
         * parse sits in one try, so a null or malformed reply only prints a stack trace and leaves
         * the list as loadOrders cleared it. The expected shape is a HasError flag and an
         * EntityDictionary array whose first element has a Value string.
         */
        protected void handleResponse(String response) {

            if(progressDialog.isShowing()) {

                progressDialog.dismiss();
            }

            // The search text is cleared on every reply, whether or not it reports an error.
            searchField.setText("");
            try {
                JSONObject json = new JSONObject(response);
                // Android's getString turns a JSON boolean into text, so this works for true or
                // "true". parseBoolean treats anything other than "true" in any case as false,
                // meaning no error.
                Boolean hasError = Boolean.parseBoolean(json.getString("HasError"));

                if (!hasError) {

                    // Read as a string and then parsed, so this accepts either a real JSON array
                    // or a string that contains one.
                    String entityDictionaryJSON = json.getString("EntityDictionary");
                    JSONArray entityDictionaryJSONArray = new JSONArray(entityDictionaryJSON);

                    // When HasError is true or the array is empty, no adapter is set and no "No
                    // records found" toast appears.
                    if (entityDictionaryJSONArray.length() > 0) {

                        String valueJson = entityDictionaryJSONArray.getJSONObject(0).getString("Value");
                        loadedOrders = ProductOrder.ConvertJSONObjectToList(valueJson);
                        orders.clear();
                        orders.addAll(loadedOrders);
                        if(orders.isEmpty()) {
                            Toast.makeText(getActivity(), translate("No records found"), Toast.LENGTH_SHORT).show();
                        }
                        // A new adapter is attached on every successful load; it reads orders
                        // directly, so it shows the list refilled just above.
                        adapter = new OrderAdapter();
                        ordersList.setAdapter(adapter);
                        ((BaseAdapter) adapter).notifyDataSetChanged();
                        super.onPostExecute(response);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // Sends the user to the sign-in page when the stored token is rejected.
    public class TokenCheckTask extends AsyncTask<Object, Void, String> {

        /**
         * Unlike OrderListLoadTask, this task shows no dialog and adds no delay before sending.
         */
        @Override
        protected void onPreExecute() {

        }

        /**
         * Same parameter order and types as OrderListLoadTask: url, token, then body.
         */
        @Override
        protected String doInBackground(Object... params) {

            String url = (String) params[0];
            String token = (String) params[1];
            JSONObject requestBody = (JSONObject) params[2];

            return new HttpRequest(url, token, requestBody, getActivity()).send();
        }

        @Override
        protected void onPostExecute(String result) {

            handleResponse(result);

        }

        /**
         * A missing HasError or Msg key throws JSONException, which is caught below, so no screen
         * change happens.
         */
        protected void handleResponse(String response) {

            try {
                JSONObject json = new JSONObject(response);
                Boolean hasError = Boolean.parseBoolean(json.getString("HasError"));
                String message = json.getString("Msg");

                // The match is exact and case-sensitive against the server's message text; any
                // other message leaves this screen in place.
                if (message.equals("Token is invalid or expired")) {

                    Intent i = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();

                    // MainActivity receives 19 under the "FragmentId" extra.
                    bundle.putInt("FragmentId", 19);

                    i.putExtras(bundle);

                    startActivity(i);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Draws one row per entry in the fragment's orders list. Positions index straight into that
     * list, so it must not be changed while a layout pass is running.
     */
    private class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orders.size();
        }

        public ProductOrder getOrder(int index) {
            return orders.get(index);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView == null) {
                view = new View(getActivity());
            } else {
                view = convertView;
            }

            view = getLayoutInflater(null).inflate(R.layout.order_row, null);

            // Position is an index into orders as it stands when the row is drawn.
            final ProductOrder order = getOrder(position);
            TextView tvinv = (TextView) view.findViewById(R.id.ididididididid);
            TextView tvamount = (TextView)view.findViewById(R.id.amount);
            TextView tvleocoin = (TextView)view.findViewById(R.id.addressContent);
            TextView tvdate = (TextView) view.findViewById(R.id.txtOrderTime);
            TextView tvstatus = (TextView) view.findViewById(R.id.txtTick);
            tvinv.setText(String.valueOf(order.getOrderId()));
            // The currency symbol and the total are joined with no space, for example "$" and
            // "12.5" give "$12.5".
            tvamount.setText(order.getCurrencySymbol()+String.valueOf(order.getGrandTotal()));
            // Coin total followed by a fixed " LEO" suffix, for example 250 gives "250 LEO".
            tvleocoin.setText(String.valueOf(order.getTotalLeoCoin())+" LEO");
            tvdate.setText(order.getOrderDate());
            tvstatus.setText(order.getStatus());
            Button detail = (Button) view.findViewById(R.id.detail);
            detail.setText(translate("Detail"));

            // order is final, so each row's button keeps the order from its own position.
            detail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    prefs = getActivity().getApplicationContext().getSharedPreferences(
                            "MyPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The invoice screen gets the order id through the shared "orderid"
                    // preference, not through the intent. commit writes synchronously, so the
                    // value is stored before the screen is started.
                    editor.putString("orderid", String.valueOf(order.getOrderId()));
                    editor.commit();
                    // Started from the application context, which is not an activity, so
                    // FLAG_ACTIVITY_NEW_TASK is needed for startActivity to accept it.
                    startActivity(new Intent(OrderHistoryFragment.this.getActivity().getApplicationContext(), Invoice.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });
            return view;
        }

        @Override
        public Object getItem(int position) {

            return getOrder(position);
        }

    }
}
