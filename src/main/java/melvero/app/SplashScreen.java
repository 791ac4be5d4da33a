/*
 * Shows the launch screen while it syncs reference data, then opens MainActivity. With a network,
 * the merchant list is downloaded until a reply has been read (the "Once" flag). Translations are
 * downloaded when the device language differs from the last loaded one ("oldISO"); otherwise a
 * four-second timer runs. A merchant reply calls navigateToMain directly, while a translation
 * reply starts the timer. The navigated flag lets only the first call to navigateToMain open
 * MainActivity, and Back clears the flag so that none does.
 */
package melvero.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import melvero.app.helper.AppUtils;
import melvero.app.helper.HttpRequest;
import melvero.common.entity.Merchant;
import melvero.common.entity.Translation;
import melvero.dataaccess.implementation.MerchantDAO;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {

	TranslationDAO translationDao;
	MerchantDAO merchantDao;
	SharedPreferences.Editor prefsEditor;
	SharedPreferences prefs;

	Context context;

	/**
	 * True while navigation is still pending. It is cleared by the first navigateToMain call or by
	 * the Back key.
	 */
	private boolean navigated;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		merchantDao = new MerchantDAO(getApplicationContext());

		prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

		context = getApplicationContext();

		navigated = true;

		if (AppUtils.isNetworkAvailable(SplashScreen.this)) {

			String fullPath = getString(R.string.base_url)
					+ getString(R.string.base_settings_service);

			JSONObject jo = new JSONObject();

			try {

				// Sends the version number from the local merchant store to the base settings
				// service.
				jo.put("versionNumber", merchantDao.getVersionNumber());

			} catch (JSONException e) {

				e.printStackTrace();
			}

			// For example, on a first run ("oldISO" defaults to "en") on a French device, "fr"
			// differs, so translations for "fr" are requested. On an English device nothing is
			// downloaded and the timer starts.
			String iso = Locale.getDefault().getLanguage();
			String oldISO = prefs.getString("oldISO", "en");
			Boolean once = prefs.getBoolean("Once", false);
			
			if (!once) {

				// Passes the path and the body with no token; sendRequest reads them in this
				// order.
				new MerchantSyncTask().execute(fullPath, jo);

			}

			if (!oldISO.equals(iso)) {

				// oldISO is stored once the translations have loaded, so a failed download is
				// retried on the next launch.
				prefsEditor = prefs.edit();
				// The language is saved before the download, and handleTranslationResponse copies
				// it to "oldISO".
				prefsEditor.putString("ISOCode", iso);
				prefsEditor.commit();

				loadTranslations(iso);
				
				
			} else {
				startSplashDelay();
			}

		}

		else {

			// No Internet access
			// navigate to main.
			startSplashDelay();

			Toast.makeText(SplashScreen.this,
					"No internet connection", Toast.LENGTH_SHORT).show();
		}

	}

	// START TIMER
	private void startSplashDelay() {

		// Sleeps 4000 ms off the UI thread, then posts navigateToMain to the UI thread. The
		// finally block makes it navigate even if the sleep is interrupted.
		Thread timer = new Thread(new Runnable() {

			public void run() {

				try {
					int wait = 4000;
					Thread.sleep(wait);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					runOnUiThread(new Runnable() {

						public void run() {
							navigateToMain();
						}
					});
				}
			}

		});

		timer.start();
	}

	/**
	 * synchronized together with the flag, so that the timer and a task reply arriving close
	 * together open MainActivity only once.
	 */
	private synchronized void navigateToMain() {

		if (navigated) {

			navigated = false;

			Intent mainIntent = new Intent(SplashScreen.this,
					MainActivity.class);

			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(mainIntent);
			finish();

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clearing the flag before finishing stops a pending timer or task reply from opening
			// MainActivity afterwards.
			navigated = false;
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	// DOWNLOAD AND STORE THE MERCHANT LIST (ONCE)
	public class MerchantSyncTask extends AsyncTask<Object, Void, String> {
		JSONObject payload = null;
		String authToken = null;
		String endpoint = null;

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Saves the merchants through addAllMerchant2 on success. It calls navigateToMain whatever
		 * the outcome, and the navigated flag keeps only the first caller.
		 */
		protected void handleMerchantResponse(String response) {

			try {

				JSONObject jo = new JSONObject(response);

				String hasErr = jo.getString("HasError");

				if (!Boolean.parseBoolean(hasErr)) {
					String entityDictText = jo.getString("EntityDictionary");

					JSONArray entityDict = new JSONArray(entityDictText);
					if (entityDict.length() > 0) {

						JSONObject jObj = entityDict.getJSONObject(0);

						String result = jObj.getString("Value");

						System.out.print("All merchants :::" + result);

						List<Merchant> merchants = Merchant
								.ConvertJSONObjectToList(result);

						merchantDao.addAllMerchant2(merchants);
					}

					// Set only once a reply has been read, so a failed or malformed response is
					// retried on the next launch.
					prefsEditor = prefs.edit();
					prefsEditor.putBoolean("Once", true);
					prefsEditor.commit();

				} else {
					// HasError == true
					jo.getString("Msg");

				}

			} catch (Exception e) {
				// ignored; navigation continues below
			}
			
			navigateToMain();
		}

		/**
		 * Reads the path and then the body, and sends the request without a token.
		 */
		protected String sendRequest(Object... params) {

			String fullPath = (String) params[0];
			JSONObject payload = (JSONObject) params[1];

			HttpRequest req = new HttpRequest(fullPath, payload, SplashScreen.this);

			return req.send();
		}

		@Override
		protected void onPostExecute(String result) {
			handleMerchantResponse(result);
		}

		@Override
		protected String doInBackground(Object... params) {
			return sendRequest(params);
		}
	}

	// LOAD TRANSLATION
	public void loadTranslations(String ISOCode) {

		// Checks the network again. When it is unavailable, no request is sent and nothing else is
		// scheduled from here.
		if (AppUtils.isNetworkAvailable(context)) {

			String fullPath = getString(R.string.base_url)
					+ getString(R.string.load_translation_service);

			JSONObject jo = new JSONObject();
			try {
				jo.put("ISOCode", ISOCode);
			} catch (JSONException e) {

				e.printStackTrace();
			}

			new TranslationLoadTask().execute(fullPath, jo);
		}
	}

	public class TranslationLoadTask extends AsyncTask<Object, Void, String> {

		JSONObject payload = null;
		String authToken = null;
		String endpoint = null;
		ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {

		}

		protected void handleTranslationResponse(String response) {

			try {
				JSONObject jo = new JSONObject(response);

				String hasErr = jo.getString("HasError");

				if (!Boolean.parseBoolean(hasErr)) {
					String entityDictText = jo.getString("EntityDictionary");

					JSONArray entityDict = new JSONArray(entityDictText);
					if (entityDict.length() > 0) {

						JSONObject jObj = entityDict.getJSONObject(0);

						String result = jObj.getString("Value");

						List<Translation> translations = Translation.ConvertToList(result);

						translationDao = new TranslationDAO(
								context.getApplicationContext());

						translationDao.addAllTranslation(translations);
					}

					prefsEditor = prefs.edit();
					// Copies the "ISOCode" saved in onCreate, for example "fr", so a later launch
					// in the same language skips the download.
					prefsEditor.putString("oldISO", prefs.getString("ISOCode", "en"));
					prefsEditor.commit();

				} else {
					// HasError == true
					jo.getString("Msg");

				}

			} catch (Exception e) {

				e.printStackTrace();
			}

			// After the try, so a response that fails to parse still starts the timer.
			startSplashDelay();
		}

		protected String sendRequest(Object... params) {

			String fullPath = (String) params[0];
			JSONObject payload = (JSONObject) params[1];

			// Uses the application context kept in the context field.
			HttpRequest req = new HttpRequest(fullPath, payload, context);

			return req.send();
		}

		@Override
		protected void onPostExecute(String result) {
			handleTranslationResponse(result);
		}

		@Override
		protected String doInBackground(Object... params) {
			return sendRequest(params);
		}
	}
}
