/*
 * Runs the payment step of a point-of-sale order. onCreate reads the amount and currency from the
 * "MyPrefs" store, shows the total, and starts ConversionTask, which posts the amount to a
 * conversion service. Its reply fills in the wallet address, the LEOcoin total, the payment
 * message and a QR image, and it saves the wallet address back to the prefs. The merchant button
 * builds a ProductOrder from the prefs and from the LEOcoin total on screen, then sends it through
 * OrderSubmitTask; that reply stores the order id and opens Invoice. Both tasks share the
 * progressDialog field and expect the same reply shape: HasError, and EntityDictionary whose first
 * Value holds JSON text.
 */
package melvero.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import melvero.app.helper.HttpRequest;
import melvero.app.ui.BaseActivity;
import melvero.common.entity.ProductOrder;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanCode extends BaseActivity {

	/**
	 * The "MyPrefs" store. Both reply handlers reassign it to the same file.
	 */
	SharedPreferences prefs;
	HashMap<String, String> translations;
	/**
	 * Shared by both tasks. Each task's onPreExecute replaces it, and that task's reply handler
	 * dismisses it.
	 */
	ProgressDialog progressDialog = null;
	TextView walletAddressText;
	/**
	 * Holds the formatted LEOcoin total. It stays empty until a conversion succeeds, and onClick
	 * reads it back to build the order.
	 */
	TextView totalLeoCoinText;
	ImageView qrImage;
	TextView messageText;
	TextView grandTotalText;

	/**
	 * Up to six fraction digits with trailing zeros dropped, grouped in thousands using English
	 * symbols in every locale, so 1234567.5 shows as "1,234,567.5". onClick strips commas before
	 * parsing such text back.
	 */
	DecimalFormat numberFormat = new DecimalFormat("#,###,###.######", DecimalFormatSymbols.getInstance(Locale.US));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.merchant_scancode_program);

		findTouchView(R.id.leo_merchant_button);
		findTouchView(R.id.cancel_button);

		prefs = getApplicationContext()
				.getSharedPreferences("MyPrefs", MODE_PRIVATE);

		TranslationDAO translationDao = new TranslationDAO(ScanCode.this);
		translations = translationDao.getTranslationByPageId(getResources().getInteger(
				R.integer.SCAN_CODE_PAGE_ID));

		getActionBar().setTitle(translate("Back to POS"));

		getActionBar().setDisplayUseLogoEnabled(false);

		// Always 0.0 here, so the shown total and the requested amount both equal otheramount
		// alone. For example, "12.5" with symbol "GBP" shows "GBP12.5".
		double amountreceived = 0.0;

		// Stored as text. Double.parseDouble accepts no grouping commas, so the value must be a
		// plain number.
		String otheramount = prefs.getString("otheramount", null);

		grandTotalText = (TextView) findViewById(R.id.grand_total);
		((TextView) findViewById(R.id.grand_total_label)).setText(translate("Total Amount"));
		((TextView) findViewById(R.id.cancel_order_text)).setText(translate("Cancel Order"));
		((TextView) findViewById(R.id.next_text)).setText(translate("Next"));

		// The symbol defaults to "GBP" and is put directly before the number with no space.
		String symbol = prefs.getString("currencyName", "GBP");
		grandTotalText.setText(symbol
				+ numberFormat.format(amountreceived + Double.parseDouble(otheramount)));

		((TextView) findViewById(R.id.leocoin_total_label)).setText(translate("Total LEOcoin"));
		
		totalLeoCoinText = (TextView) findViewById(R.id.total_leoCoin);
		walletAddressText = (TextView) findViewById(R.id.wallet_address);
		qrImage = (ImageView) findViewById(R.id.scan_code_image);
		messageText = (TextView) findViewById(R.id.scan_code_message);

		String fullPath = getString(R.string.base_url)
				+ getString(R.string.convert_amount_service);

		String token = prefs.getString("token", null);

		JSONObject requestBody = new JSONObject();
		try {
			// The currency id defaults to 4 when none is stored.
			requestBody.put("currencyId", prefs.getInt("currencyId", 4));
			requestBody.put("amount", amountreceived + Double.parseDouble(otheramount));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The parameter order here (path, token, body) must match the casts in sendRequest.
		new ConversionTask().execute(fullPath, token, requestBody);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.leo_merchant_button) {

			String token = prefs.getString("token", null);

			ProductOrder productOrder = new ProductOrder();
			// The customer id is always 0.
			productOrder.setCustomerId(Long.parseLong("0"));
			// Each optional customer field is copied only when its key exists, and is otherwise
			// left unset on the order.
			if (prefs.contains("customername")) {
				productOrder.setCustomerName(prefs.getString("customername", null));
			}

			if (prefs.contains("customeremail")) {
				productOrder.setCustomerEmail(prefs.getString("customeremail", null));
			}

			if (prefs.contains("customerphone")) {
				productOrder.setCustomerPhone(prefs.getString("customerphone", null));
			}

			// The wallet address was saved here by handleConversionResponse.
			if (prefs.contains("walletaddress")) {
				productOrder.setWalletAddress(prefs.getString("walletaddress", null));
			}

			if (prefs.contains("otheramount")) {
				productOrder.setOthers(Double.parseDouble(prefs.getString(
						"otheramount", null)));
			}

			// Commas are removed before parsing, so "1,200.50" becomes 1200.5.
			String grandTotal = prefs.getString("otheramount", null).replaceAll(
					",", "");
			productOrder.setGrandTotal(Double.parseDouble(grandTotal));

			// The text came from numberFormat, so commas are removed before parsing: "1,234.56789"
			// becomes 1234.56789.
			String totalLeoCoin = totalLeoCoinText.getText().toString().replaceAll(",", "");
			// Empty when the conversion failed, so there is no LEOcoin amount to order.
			if (totalLeoCoin.isEmpty()) {
				Toast.makeText(getApplicationContext(),
						translate("It seems you don't have internet connectivity."),
						Toast.LENGTH_SHORT).show();
				return;
			}
			productOrder.setTotalLeoCoin(Double.parseDouble(totalLeoCoin));

			// The order is sent with an empty item list and carries only the amounts.
			productOrder.setOrderItemList(new ArrayList<>());

			JSONObject requestBody = new JSONObject();

			try {
				// The order is serialised with Gson into a string field, so the request body is
				// JSON that contains JSON text.
				requestBody.put("jsonEntityListString", new Gson().toJson(productOrder));

				String fullPath = getString(R.string.base_url)
						+ getString(R.string.proceed_order_service);

				new OrderSubmitTask().execute(fullPath, token, requestBody);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}

		if (v.getId() == R.id.cancel_button) {
			onBackPressed();
		}
	}

	/**
	 * Adds no items to the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home item acts like Back. Every item is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}

		return true;
	}

	/**
	 * Returns the translation for the key, or the key itself when it has none.
	 */
	public String translate(String key) {

		if (translations.containsKey(key)) {
			return translations.get(key);
		}
		return key;
	}

	/**
	 * Sends the conversion request on a background thread and handles the reply on the UI thread.
	 */
	public class ConversionTask extends AsyncTask<Object, Void, String> {

		JSONObject payload = null;
		String authToken = null;
		String endpoint = null;

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and cannot be cancelled, so it covers the screen until
			// handleConversionResponse dismisses it.
			progressDialog = new ProgressDialog(ScanCode.this);
			progressDialog.setMessage(translate("Converting Amount to LEOCoin..."));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		/**
		 * Expects HasError as "true"/"false" text and EntityDictionary as a JSON array whose first
		 * element's Value is itself JSON text. The dialog is dismissed before parsing so it never
		 * stays up; parse errors are logged and reported as a connectivity problem.
		 */
		protected void handleConversionResponse(String response) {

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			try {
				JSONObject responseJson = new JSONObject(response);

				String hasErr = responseJson.getString("HasError");

				// Boolean.parseBoolean is true only for "true" in any letter case, so any other
				// HasError text counts as success.
				if (!Boolean.parseBoolean(hasErr)) {

					JSONArray entityDict = new JSONArray(responseJson.getString(
							"EntityDictionary"));
					// An empty dictionary changes nothing on screen. The LEOcoin total then stays
					// empty, so onClick shows the connectivity message.
					if (entityDict.length() > 0) {

						JSONObject firstEntry = entityDict.getJSONObject(0);

						JSONObject entityValue = new JSONObject(firstEntry.getString(
								"Value"));

						walletAddressText.setText(entityValue.getString("Walletaddress"));
						// Rounds to six fraction digits and drops trailing zeros. For example,
						// "1234.5678901" rounds to 1234.567890 and shows as "1,234.56789".
						String leocoin = numberFormat.format(Double
								.parseDouble(entityValue
										.getString("ConvertedLEOCoin")));

						totalLeoCoinText.setText("" + leocoin);

						messageText.setText(translate("Please pay") + " "
								+ leocoin + " "
								+ translate("LEOcoin to the address above."));

						// QR data is "LEOcoin:<address>?amount=<amount>", with the formatted
						// amount less its grouping commas, rendered by the Google Chart API at
						// 340x340 with error correction M and no margin.
						String qrUrl = "https://chart.googleapis.com/chart?chs=340x340&cht=qr&chl=LEOcoin:"
								+ entityValue.getString("Walletaddress")
								+ "?amount="
								+ leocoin.replaceAll(",", "")
								+ "&choe=UTF-8&chld=M|0";

						loadQrImage(getApplicationContext(), qrUrl, qrImage);

						prefs = getApplicationContext().getSharedPreferences(
								"MyPrefs", MODE_PRIVATE);
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("walletaddress",
								entityValue.getString("Walletaddress"));
						// commit writes synchronously on the UI thread, so the address is saved
						// before onClick can read it.
						edit.commit();
					}

				} else {
					// HasError == true

					Toast.makeText(getApplicationContext(),
							ScanCode.this.translate("User session is destroyed please login to continue"),
							Toast.LENGTH_SHORT).show();
					// A reply with HasError set is treated as an ended session. MainActivity is
					// opened with CLEAR_TOP and FragmentId 19 in its extras.
					Intent mainIntent = new Intent(getApplicationContext(),
							MainActivity.class).setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					bundle.putInt("FragmentId", 19);
					mainIntent.putExtras(bundle);
					startActivity(mainIntent);
				}

			} catch (Exception e) {
				
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						ScanCode.this.translate("It seems you don't have internet connectivity."),
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Runs from doInBackground. It reads the path, token and body in the order execute passed
		 * them, and its return value becomes the argument to onPostExecute.
		 */
		protected String sendRequest(Object... params) {

			String fullPath = (String) params[0];
			String authToken = (String) params[1];
			JSONObject payload = (JSONObject) params[2];

			HttpRequest req = new HttpRequest(fullPath, authToken, payload,
					ScanCode.this);

			return req.send();
		}

		@Override
		protected void onPostExecute(String response) {
			handleConversionResponse(response);

		}

		@Override
		protected String doInBackground(Object... params) {
			return sendRequest(params);
		}
	}

	public class OrderSubmitTask extends AsyncTask<Object, Void, String> {

		JSONObject payload = null;
		String authToken = null;
		String endpoint = null;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ScanCode.this);

			progressDialog.setMessage(translate("Processing Order..."));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		/**
		 * Dismisses the dialog, then on success saves OrderId as "orderid" and opens Invoice. If
		 * HasError is set or the dictionary is empty, the screen simply stays as it is. Exceptions
		 * are only logged.
		 */
		protected void handleOrderResponse(String response) {

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			try {
				JSONObject responseJson = new JSONObject(response);

				String hasErr = responseJson.getString("HasError");

				if (!Boolean.parseBoolean(hasErr)) {
					String entityDictText = responseJson.getString("EntityDictionary");

					JSONArray entityDict = new JSONArray(entityDictText);
					if (entityDict.length() > 0) {

						JSONObject firstEntry = entityDict.getJSONObject(0);

						JSONObject entityValue = new JSONObject(firstEntry.getString(
								"Value"));

						prefs = getApplicationContext()
								.getSharedPreferences("MyPrefs",
										MODE_PRIVATE);
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("orderid",
								entityValue.getString("OrderId"));
						edit.commit();

						Intent invoiceIntent = new Intent(
								getApplicationContext(), Invoice.class)
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(invoiceIntent);

						// Finishing this activity removes it from the back stack behind Invoice.
						finish();

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Same as ConversionTask.sendRequest: the parameters are path, token and body, in that
		 * order.
		 */
		protected String sendRequest(Object... params) {

			String fullPath = (String) params[0];
			String authToken = (String) params[1];
			JSONObject payload = (JSONObject) params[2];

			HttpRequest req = new HttpRequest(fullPath, authToken, payload,
					ScanCode.this);

			return req.send();
		}

		@Override
		protected void onPostExecute(String result) {
			handleOrderResponse(result);
		}

		@Override
		protected String doInBackground(Object... params) {
			return sendRequest(params);
		}
	}

	/**
	 * Builds a configuration from the given context and initialises the singleton ImageLoader on
	 * every call, then loads the QR URL into the view. An empty URI or a failed load shows the
	 * message_rectangle_bg drawable. Images are cached in memory and on disk, so the same URL can
	 * be served from the cache.
	 */
	void loadQrImage(Context context, String qrUrl, ImageView imageView) {

		// UNIVERSAL IMAGE LOADER SETUP
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.message_rectangle_bg)
				.showImageOnFail(R.drawable.message_rectangle_bg)
				.cacheInMemory(true).cacheOnDisk(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).build();

		ImageLoader.getInstance().init(config);

		// Every callback is empty, so loading events are not acted on.
		ImageLoadingListener listener = new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		};

		ImageLoader.getInstance().displayImage(qrUrl, imageView,
				defaultOptions, listener);

	}

}
