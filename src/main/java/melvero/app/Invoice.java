/*
 * Shows the invoice for one order. On creation it reads the order id from the "MyPrefs"
 * preferences and posts it to the invoice service through InvoiceGenerator; showOrder then fills
 * the labels from the ProductOrder found in the response. showOrder keeps that order in a field,
 * and the download and mail tasks read that field later, so those buttons only succeed after an
 * invoice has loaded. Every label passes through translate or translateTitle, which fall back to
 * the English key. Download and mail share one loading dialog and report their outcome in a toast.
 */
package melvero.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import melvero.app.helper.HttpRequest;
import melvero.app.ui.BaseActivity;
import melvero.common.entity.ProductOrder;
import melvero.dataaccess.implementation.TranslationDAO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Invoice extends BaseActivity {
    private TextView titleView;
    private TextView dateView;
    private TextView invoiceNumberView;
    private TextView customerInfoView;
    private TextView nameView;
    private TextView emailView;
    private TextView phoneView;
    private TextView paymentInfoView;
    private TextView walletView;
    private TextView checkStatusView;
    TextView amountLabel;
    TextView totalLeoCoinView;
    private TextView paymentStatusView;
    private TextView statusView;

    private LinearLayout layout;
    private ImageView logoView;
    private ImageButton downloadButton;
    private ImageButton mailButton;
    /**
     * Both maps are keyed by the exact English text used in the translate calls, punctuation
     * included, so "Phone:" and "Phone" are separate entries.
     */
    HashMap<String, String> translations;
    HashMap<String, String> secondaryTranslations;

    /**
     * Created fresh by each InvoiceGenerator run in onPreExecute and kept here so that showResult
     * can dismiss it.
     */
    private ProgressDialog generatingDialog = null;
    private ProgressDialog loadingDialog;
    SharedPreferences prefs;

    /**
     * Set on the UI thread in InvoiceDownloader.onPreExecute before its doInBackground reads it.
     */
    private File invoiceDirectory;
    /**
     * Null until showOrder runs. If download or mail is clicked earlier, the background task
     * throws on order.getOrderId(), catches the exception and shows its failure toast.
     */
    private ProductOrder order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_invoice);

        // Built once and reused by both the download and the mail task; a touch outside the dialog
        // does not close it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        // onClick treats a click on this same id as a request to reload the invoice.
        findTouchView(R.id.navigate_invoice);

        TranslationDAO translationDAO = new TranslationDAO(this);
        // Translations are looked up once here; later label changes reuse these maps.
        translations = translationDAO.getTranslationByPageId(getResources().getInteger(R.integer.page_invoice));
        secondaryTranslations = translationDAO.getTranslationByPageId(getResources().getInteger(R.integer.secondary_translations));

        getActionBar().setTitle(translateTitle("Home"));
        getActionBar().setDisplayUseLogoEnabled(false);

        titleView = (TextView) findViewById(R.id.invoice_title);
        dateView = (TextView) findViewById(R.id.invoice_date);
        invoiceNumberView = (TextView) findViewById(R.id.invoice_number);
        customerInfoView = (TextView) findViewById(R.id.invoice_customer_information);
        nameView = (TextView) findViewById(R.id.invoice_customer_name);
        emailView = (TextView) findViewById(R.id.invoice_customer_email);
        phoneView = (TextView) findViewById(R.id.invoice_customer_phone);
        paymentInfoView = (TextView) findViewById(R.id.invoice_customer_payment_information);
        walletView = (TextView) findViewById(R.id.invoice_customer_payment_information_wallet);
        checkStatusView = (TextView) findViewById(R.id.invoice_customer_payment_information_status);
        paymentStatusView = (TextView) findViewById(R.id.invoice_customer_payment_information_status_text);
        statusView = (TextView) findViewById(R.id.invoice_customer_payment_information_status_status);
        layout = (LinearLayout) findViewById(R.id.navigate_invoice);

        amountLabel = (TextView) findViewById(R.id.invoice_customer_payment_information_status_status_amount);
        totalLeoCoinView = (TextView) findViewById(R.id.invoice_customer_payment_information_status_status_amount_total);

        logoView = (ImageView) findViewById(R.id.invoice_logo);

        downloadButton = (ImageButton) findViewById(R.id.invoice_button_download);
        // The activity is the click listener for both buttons; onClick tells them apart by view
        // id.
        downloadButton.setOnClickListener(this);

        mailButton = (ImageButton) findViewById(R.id.invoice_button_mail);
        mailButton.setOnClickListener(this);

        // These texts stay on screen until showOrder replaces the date, invoice number, name,
        // email and phone.
        titleView.setText(translate("Customer Invoice"));
        dateView.setText(translate("Date") + " : " + "10/12/2022");
        invoiceNumberView.setText(translate("Invoice") + " #");
        customerInfoView.setText(translate("Customer Information"));
        nameView.setText(translate("Name") + ":" + "xxxx");
        emailView.setText(translate("Email") + ": " + "xxxx@xxx.com");
        phoneView.setText(translate("Phone:") + " xxx xxx xxxx");
        paymentInfoView.setText(translate("Payment Information"));
        checkStatusView.setText(translate("Check Payment Status"));
        paymentStatusView.setText(translate("Payment Status : "));
        amountLabel.setText(translate("Amount in LEOcoin") + " : ");

        // The request URL is the service base joined with the invoice path. If no "orderid" is
        // stored, orderId is null, and org.json's put with a null value removes the key, so the
        // body becomes {}.
        final String formatRequestURL = getString(R.string.service_url) + getString(R.string.invoice_api_url);
        final JSONObject orderInfoJson = new JSONObject();
        prefs = getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        final String orderId = prefs.getString("orderid", null);
        try {
            orderInfoJson.put("OrderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The arguments travel as Object varargs, URL first and JSON second; doInBackground casts
        // them back in that order.
        new InvoiceGenerator().execute(formatRequestURL, orderInfoJson);
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; the three id checks that follow are independent.
        super.onClick(view);

        if (view.getId() == R.id.invoice_button_download) {
            new InvoiceDownloader().execute();
        }

        if (view.getId() == R.id.invoice_button_mail) {
            new InvoiceMailer().execute();
        }

        if (view.getId() == R.id.navigate_invoice) {
            final String formatRequestURL = getString(R.string.service_url) + getString(R.string.invoice_api_url);
            // Preferences are read again so that an "orderid" changed since onCreate is used for
            // the reload.
            prefs = getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            final String orderId = prefs.getString("orderid", null);
            final JSONObject orderInfoJson = new JSONObject();
            try {
                orderInfoJson.put("OrderId", orderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new InvoiceGenerator().execute(formatRequestURL, orderInfoJson);
        }

    }

    /**
     * Returns the key itself when the page has no entry, e.g. translate("Date") gives "Date".
     */
    public String translate(String key) {
        return ((translations.containsKey(key)) ? translations.get(key) : key);
    }

    public String translateTitle(String key) {
        return ((secondaryTranslations.containsKey(key)) ? secondaryTranslations.get(key) : key);
    }

    /**
     * Runs on the UI thread from InvoiceGenerator.onPostExecute. The missing-value checks below
     * compare against the four-character text "null", not a null reference.
     */
    private void showOrder(ProductOrder order) {
        this.order = order;

        dateView.setText(translate("Date") + " : " + order.getOrderDate());
        invoiceNumberView.setText(translate("Invoice") + " # "  + order.getOrderId());
        statusView.setText(order.getStatus());

        if (!"null".equals(order.getCustomerName())) {
            nameView.setText(translate("Name") + " : " + order.getCustomerName());
        } else {
            // A stored "customername" is appended after " - "; when it is absent or empty the
            // walk-in label stands alone.
            if (!"".equals(prefs.getString("customername", ""))) {
                nameView.setText((translate("Name : Walk in customer") + " - " + prefs.getString("customername", "")));
            } else{
                nameView.setText((translate("Name : Walk in customer")));
            }
        }

        if (order.getCustomerEmail().length() > 4) {
            emailView.setText(translate("Email") + " : " + order.getCustomerEmail());
        } else {
            emailView.setText(translate("Email") + " : " + ("----"));
            mailButton.setVisibility(View.GONE);
        }
        if (!"null".equals(order.getCustomerPhone())) {
            phoneView.setText(translate("Phone") + " : " + order.getCustomerPhone());
        } else {
            // When the order has no phone, the phone stored under "customerphone" is used, and
            // dashes when that is empty too.
            if (!"".equals(prefs.getString("customerphone", ""))) {
                phoneView.setText(translate("Phone") + " : " + prefs.getString("customerphone", (translate("Phone : ---"))));
            } else {
                phoneView.setText((translate("Phone : ----")));
            }
        }
        if (!"null".equals(order.getWalletAddress())) {
            walletView.setText(translate("Wallet") + " : " + order.getWalletAddress());
        } else {
            walletView.setText(translate("Wallet : ----"));
        }
        ((TextView) findViewById(R.id.invoice_customer_payment_information_amount))
                .setText(translate("Amount") + " : " + order.getCurrencySymbol());
        ((TextView) findViewById(R.id.invoice_customer_payment_information_amount_value))
                .setText(String.valueOf(order.getOthers()));

        // Second Part Amount Value
        ((TextView) findViewById(R.id.invoice_total_label))
                .setText(translate("Total") + ": " + order.getCurrencySymbol());

        ((TextView) findViewById(R.id.invoice_total_value))
                .setText(String.valueOf(order.getOthers()));

        totalLeoCoinView.setText(String.valueOf(order.getTotalLeoCoin()));

        // The logo URL comes from the "ImageURL" preference. When it is absent, null is passed,
        // new URL(null) throws inside decodeBitmap, and the logo receives a null bitmap.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        String imageUrl = prefs.getString("ImageURL", null);

        // A new loader is created on each call, so execute is never called twice on the same task.
        try {
            final BitmapLoader bitmapLoader = new BitmapLoader(logoView);
            bitmapLoader.execute(imageUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens MainActivity at fragment 0 in a new task with the back stack cleared, then closes
        // this screen.
        if (id == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("FragmentId", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * mkdirs returns false when the folder already exists as well as when creation fails, so this
     * log also appears on later calls. The File is returned in either case.
     */
    public File getInvoiceDirectory(String title) {
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/" + title);

        if (!dir.mkdirs()) {
            Log.e("LOG_TAG", "Directory not created");
        }
        return dir;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The trailing
     * separator stops "/sdcard/LeoCoin2/x" from matching a base of "/sdcard/LeoCoin", and the
     * directory itself does not count as inside.
     */
    private boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * Fetches the image on a background thread and sets it on the ImageView on the UI thread.
     */
    private class BitmapLoader extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public BitmapLoader(ImageView imageView) {
            this.imageView = imageView;
        }
        @Override
        protected Bitmap doInBackground(String... strings) {
            return decodeBitmap(strings);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            setBitmap(bitmap);
        }

        /**
         * Only params[0] is used. Any failure returns null, and decodeStream also returns null for
         * data it cannot decode.
         */
        protected Bitmap decodeBitmap(String... params) {
            try {
                String url = params[0];
                InputStream inputStream = new URL(url).openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void setBitmap(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private class InvoiceDownloader extends AsyncTask<Void, Void, Boolean> {
        URL fileUrl;
        /**
         * Computed when the task is constructed, on the UI thread inside onClick.
         */
        final String requestUrl = getString(R.string.service_url) + getString(R.string.order_download_api_url);
        HttpURLConnection connection;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingDialog.show();

            invoiceDirectory = getInvoiceDirectory("LeoCoin");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                fileUrl = new URL(requestUrl);
                connection = (HttpURLConnection) fileUrl.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept-Charset", "charset=utf-8");
                connection.setDoOutput(true);
                connection.connect();

                // This body uses the key "orderId", while the invoice request uses "OrderId".
                JsonObject orderJson = new JsonObject();
                orderJson.addProperty("orderId", order.getOrderId());

                DataOutputStream requestStream = new DataOutputStream(connection.getOutputStream());

                // writeBytes writes only the low byte of each char, so only ASCII text in the body
                // reaches the server unchanged.
                requestStream.writeBytes(orderJson.toString());

                requestStream.flush();
                requestStream.close();

                // A non-success HTTP status makes getInputStream throw IOException, which ends as
                // false.
                String response = IOUtils.toString(connection.getInputStream());
                JSONObject responseObj = new JSONObject(response);
                if (responseObj != null) {
                    // On success, "Msg" holds the URL of the file to fetch.
                    final boolean hasError = responseObj.getBoolean("HasError");
                    if (hasError == false) {
                        String fileLink = responseObj.getString("Msg");
                        if (fileLink != null) {
                            URL url = new URL(fileLink);
                            File file = new File(invoiceDirectory.getAbsolutePath()
                                    + "/" + url.getFile());
                            // A link such as "/../x.pdf" resolves outside the folder and is
                            // refused before anything is written.
                            if (!isInsideDirectory(invoiceDirectory, file)) {
                                return false;
                            }
                            // Creates missing parent folders and overwrites an existing file with
                            // the same name.
                            FileUtils.copyURLToFile(url, file);
                            return file.exists();
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after the early returns as well, so the connection is released on every
                // path.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Reached on any exception, on a HasError of true, or on a missing link.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            super.onPostExecute(downloaded);

            loadingDialog.dismiss();

            if (downloaded) {
                Toast.makeText(getApplicationContext(), translate("Invoice has been downloaded"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), translate("Couldn't downloaded the Invoice"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class InvoiceMailer extends AsyncTask<Void, Void, Boolean> {
        URL fileUrl;
        final String requestUrl = getString(R.string.service_url) + getString(R.string.order_notification_api_url);
        HttpURLConnection connection;

        String token;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingDialog.show();

            // The token is read on the UI thread and sent as the AuthenticationToken header.
            prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            token = prefs.getString("token", null);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                fileUrl = new URL(requestUrl);
                connection = (HttpURLConnection) fileUrl.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("AuthenticationToken", token);
                connection.setDoOutput(true);
                connection.connect();

                JsonObject orderJson = new JsonObject();
                orderJson.addProperty("orderId", order.getOrderId());
                // The server is asked to send the invoice to the email address held by the loaded
                // order.
                orderJson.addProperty("emailAddress", order.getCustomerEmail());

                DataOutputStream requestStream = new DataOutputStream(connection.getOutputStream());

                requestStream.writeBytes(orderJson.toString());

                requestStream.flush();
                requestStream.close();

                String response = IOUtils.toString(connection.getInputStream());
                JSONObject responseObj = new JSONObject(response);

                // Success means the response has HasError false. Every exception is swallowed and
                // leads to the false below.
                return !responseObj.getBoolean("HasError");
            } catch (Exception e) {

            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean mailed) {
            super.onPostExecute(mailed);

            loadingDialog.dismiss();

            if (mailed) {
                Toast.makeText(getApplicationContext(), translate("Invoice has been mailed"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), translate("Could not mail the Invoice"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public  class InvoiceGenerator extends AsyncTask<Object, Void, String> {
        JSONObject resultJson = null;
        String errorMessage = null;
        String entityValue = null;

        @Override
        protected void onPreExecute() {
            // Cannot be cancelled, so the screen stays blocked until showResult dismisses it.
            generatingDialog = new ProgressDialog(Invoice.this);
            generatingDialog.setMessage(translate("Generating Invoice..."));
            generatingDialog.setIndeterminate(true);
            generatingDialog.setCancelable(false);
            generatingDialog.show();
        }

        @Override
        protected String doInBackground(Object... params) {

            String formatRequestURL = (String) params[0];
            JSONObject orderInfoJson = (JSONObject) params[1];
            final HttpRequest httpRequest = new HttpRequest(formatRequestURL, orderInfoJson, Invoice.this);

            // Whatever send returns is passed unchanged to onPostExecute on the UI thread.
            return httpRequest.send();
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        /**
         * The dialog is dismissed before parsing, so a parse failure cannot leave it on screen.
         */
        protected void showResult(String result) {
            if(generatingDialog.isShowing())
            {
                generatingDialog.dismiss();
            }
            try {
                JSONObject jsonObject = new JSONObject(result);

                // Reading HasError as a string and then parseBoolean accepts both a JSON true and
                // the text "true"; any other value counts as no error.
                boolean hasError = Boolean.parseBoolean(jsonObject.getString("HasError"));
                if (!hasError) {
                    String entityDictionaryString = jsonObject.getString("EntityDictionary");
                    // EntityDictionary is parsed as a JSON array, and only the "Value" of its
                    // first element is used. An empty array leaves the labels at their initial
                    // text.
                    JSONArray jsonArray = new JSONArray(entityDictionaryString);
                    if (jsonArray.length() > 0) {
                        String entityValue = jsonArray.getJSONObject(0).getString("Value");
                        ProductOrder order = ProductOrder.ConvertJSONObjectToEntity(entityValue);

                        showOrder(order);
                    }
                } else {
                    // The server's "Msg" is shown unchanged, without translation.
                    String errorMessage = jsonObject.getString("Msg");
                    Toast.makeText(Invoice.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
