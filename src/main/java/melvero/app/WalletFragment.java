/*
 * Shows the signed-in user's wallet attachment state and lets them attach or change a wallet
 * address. On view creation it fetches wallet info with the stored token through WalletInfoTask,
 * and the attach button posts the typed address through AttachWalletTask. Both tasks share the
 * fragment's progressDialog, walletId and walletStatus fields. Each parses an EntityDictionary
 * array whose first entry holds the wallet id and whose second holds the status, saves the results
 * to the "MyPrefs" preferences, shows a QR image of the address, and then calls updateStatus to
 * pick a layout. A pending status starts a minute-based countdown that writes the remaining
 * minutes back as "walletTime", which updateStatus reads again when it builds the pending message.
 */
package melvero.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

import melvero.app.helper.AppUtils;
import melvero.app.helper.HttpRequest;
import melvero.app.ui.LanguageFragment;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * bindViews must run before either task or the click listener, since their callbacks and
 * updateStatus use the bound views and loaded animations; context must be set first because the
 * animations load from it.
 */
public class WalletFragment extends LanguageFragment {

	SharedPreferences prefs;
	/**
	 * Shared by both tasks: each onPreExecute replaces it with a new dialog, and each
	 * handleResponse updates the layout only while that dialog is still showing.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Starts empty so updateStatus can test its length before any response; it is replaced by the
	 * first EntityDictionary value of a successful response.
	 */
	String walletId = "";
	/**
	 * Compared only with the strings "true" and "false"; it stays null until a response supplies
	 * the second EntityDictionary value.
	 */
	String walletStatus;
	TextView titleText;
	TextView statusText;
	TextView infoText;
	EditText walletInput;
	TextView attachLabel;
	TextView walletLabel;
	TextView changeLink;
	View divider;
	Context context;
	/**
	 * Phrase-to-translation map for this page, looked up by the exact English phrase in translate.
	 */
	HashMap<String, String> translations;
	LinearLayout attachButton;
	ImageView qrImage;
	Animation enterAnimation;
	Animation changeAnimation;
	Animation pulseAnimation;
	/** The running verification countdown, cancelled when the view goes. */
	CountDownTimer countdown;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		/** Set layout to use **/
		View view = inflater.inflate(R.layout.fragment_wallet, null);

		/** Get Translations **/
		translations = new TranslationDAO(getActivity())
				.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.wallet_page_id));

		/** Get context **/
		context = getActivity();

		/** Set Saved Settings **/
		prefs = getActivity().getApplicationContext().getSharedPreferences(
				"MyPrefs", Context.MODE_PRIVATE);

		// May be null when no token was saved; it is passed unchanged as the request token.
		String access_token = prefs.getString("token", null);

		/** Setup API Link **/
		String url = getString(R.string.baseurl) + getString(R.string.api_info);

		/** Bind views **/
		bindViews(view);

		/** Get wallet info **/
		new WalletInfoTask().execute(url, access_token, null);		

		/** Button Click **/
		attachButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = getString(R.string.baseurl)
						+ getString(R.string.api_wallet);
				// Read again at click time, so a token saved after the view was created is the one
				// sent.
				String access_token = prefs.getString("token", null);
				JSONObject jsonBody = new JSONObject();
				if (AppUtils.isNetworkAvailable(getActivity())) {
					// At least six characters are required; shorter input puts the error on the
					// field and sends nothing.
					if (walletInput.getText().length() > 5) {
						try {
							jsonBody.put("WalletAddress", walletInput.getText()
									.toString());
						} catch (Exception e) {
							// A failure to build the body is only printed, and the request below
							// is still sent with whatever the body holds.
							e.printStackTrace();
						}
						// sendRequest reads the three parameters by position: url, token, body.
						new AttachWalletTask().execute(url, access_token,
								jsonBody);

					} else {
						walletInput
								.setError(translate("Enter Wallet Address"));
					}
				} else {
					Toast.makeText(getActivity(),
							translate("No Internet Connection"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		return view;

	}

	@Override
	public void onDestroyView() {
		// onCreateView starts a new countdown when the view comes back
		if (countdown != null) {
			countdown.cancel();
		}
		super.onDestroyView();
	}

	/** Translate **/
	public String translate(final String text) {
		// A missing key returns the text itself, so a phrase with a number appended, as in
		// updateStatus, is only translated if that exact full string is a key.
		return translations.containsKey(text) ? translations.get(text) : text;
	}

	/** Bind views **/
	public void bindViews(View view)
	{
		/** Animations **/
		enterAnimation = AnimationUtils
				.loadAnimation(context, R.anim.fadeinanim);
		changeAnimation = AnimationUtils
				.loadAnimation(context, R.anim.bounceinanim);
		pulseAnimation = AnimationUtils
				.loadAnimation(context, R.anim.pulse);
		
		titleText = (TextView) view.findViewById(R.id.wtitle);
		titleText.setText(translate("Attach your Wallet"));
		statusText = (TextView) view.findViewById(R.id.wstatus);
		// Status, info, wallet label, input and attach label start hidden; updateStatus decides
		// which to show once a response arrives.
		statusText.setVisibility(View.GONE);
		infoText = (TextView) view.findViewById(R.id.winfo);
		infoText.setVisibility(View.GONE);
		walletLabel = (TextView) view.findViewById(R.id.lwallet);
		walletLabel.setText(translate("Wallet ID") + ": ");
		walletLabel.setVisibility(View.GONE);
		walletInput = (EditText) view.findViewById(R.id.walletinput);
		walletInput.setVisibility(View.GONE);
		attachLabel = (TextView) view.findViewById(R.id.labelattach);
		attachLabel.setText(translate("Attach"));
		attachLabel.setVisibility(View.GONE);
		attachButton = (LinearLayout) view.findViewById(R.id.attach);
		qrImage = (ImageView) view.findViewById(R.id.qrimage);
		changeLink = (TextView) view.findViewById(R.id.changelink);
		divider = view.findViewById(R.id.divider);
	}

	/** Show View according to wallet status **/
	private void updateStatus(String walletStatus) {
		// Picks one of three layouts. No id with "false" gives the attach form, an id longer than
		// five characters with "false" gives the pending message, and "true" gives the verified
		// layout; any other combination shows only the input and its label.
		walletInput.setVisibility(View.VISIBLE);
		walletLabel.setVisibility(View.VISIBLE);
		// Putting the literal first keeps this test from throwing while walletStatus is still
		// null.
		if (walletId.length() == 0 && "false".equals(walletStatus)) {
			attachLabel.setVisibility(View.VISIBLE);
			attachButton.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.VISIBLE);
			statusText
					.setText(translate("Please enter your LEOcoin Wallet id in the textbox below. Please make sure that you have entered correct wallet id that belongs to you. If you have LEOcoin Wallet open now, please copy wallet id from there and paste it in the textbox below."));
			statusText.startAnimation(enterAnimation);
			infoText.setVisibility(View.VISIBLE);
			infoText.setText(translate("Your wallet is not attached yet with your LEO Account, please provide your wallet id and click attach."));
			infoText.startAnimation(enterAnimation);

		}/** In Process Verification **/
		else if (walletId.length() > 5 && walletStatus.equals("false")) {
			qrImage.setVisibility(View.VISIBLE);
			walletInput.setEnabled(false);
			statusText.setVisibility(View.VISIBLE);
			prefs = getActivity().getApplicationContext().getSharedPreferences(
					"MyPrefs", Context.MODE_PRIVATE);

			// walletTime is the minute count written by the countdown; if none is saved, the
			// message says 10 minutes.
			String verificationTime = prefs.getString("walletTime", "10");
			// A stored "0" is shown as 2 minutes, so the message never reports zero.
			if (verificationTime.equals("0")) {
				verificationTime = "2";
			}
			statusText.setText(translate("Your wallet id verification is in process. Expected time of completion is "
							+ verificationTime + " minutes"));
			statusText.startAnimation(enterAnimation);
			infoText.setVisibility(View.VISIBLE);
			infoText.setText(translate("Please note that once you will submit your wallet id, it will be verified automatically in next 10 minutes. You cannot perform any transaction until verification process is completed."));
			infoText.startAnimation(enterAnimation);
			attachButton.setVisibility(View.GONE);
		}/** Verified! **/
		else if ("true".equals(walletStatus)) {
			walletInput.setEnabled(false);
			statusText.setVisibility(View.VISIBLE);
			// The link text is built as HTML so that "Click Here" is coloured and the rest stays
			// plain; Html.fromHtml turns it into styled text.
			String style = "<html><body><font color=\"#009EE3\">";
			style += translate("Click Here");
			style += "</font>";
			style += ", ";
			style += translate("if you would like to change your verified wallet.</body></html");
			changeLink
					.setText(Html.fromHtml(style));
			changeLink.setVisibility(View.VISIBLE);
			qrImage.setVisibility(View.VISIBLE);
			walletLabel.setVisibility(View.GONE);
			walletInput.setVisibility(View.GONE);
			statusText.setText(translate("Your wallet is attached and verified."));
			statusText.startAnimation(enterAnimation);
			/** Change Wallet Address **/
			changeLink.setOnClickListener(new View.OnClickListener() {
				// Turns the verified layout back into an editable form. The views are shown again
				// with changeAnimation, the input is re-enabled and the attach label reads Change,
				// so the next attach click posts the new address.
				@Override
				public void onClick(View v) {
					statusText.setVisibility(View.GONE);
					changeLink.setVisibility(View.GONE);
					walletLabel.setVisibility(View.GONE);
					qrImage.setVisibility(View.GONE);
					walletInput.setVisibility(View.GONE);
					statusText.setVisibility(View.VISIBLE);
					statusText
							.setText(translate("Please enter your LEOcoin Wallet id in the textbox below. Please make sure that you have entered correct wallet id that belongs to you. If you have LEOcoin Wallet open now, please copy wallet id from there and paste it in the textbox below."));
					statusText.startAnimation(changeAnimation);
					infoText.setVisibility(View.VISIBLE);
					infoText.setText(translate("Your wallet is not attached yet with your LEO Account, please provide your wallet id and click attach."));
					infoText.startAnimation(changeAnimation);
					attachLabel.setVisibility(View.VISIBLE);
					attachLabel.setText(translate("Change"));
					attachLabel.startAnimation(changeAnimation);
					walletLabel.setVisibility(View.VISIBLE);
					walletLabel.startAnimation(changeAnimation);
					attachButton.setVisibility(View.VISIBLE);
					attachButton.startAnimation(changeAnimation);
					qrImage.setVisibility(View.VISIBLE);
					qrImage.startAnimation(changeAnimation);
					walletInput.setVisibility(View.VISIBLE);
					walletInput.setEnabled(true);
					walletInput.startAnimation(changeAnimation);
					divider.startAnimation(pulseAnimation);
					titleText.startAnimation(changeAnimation);
					titleText.setText(translate("Change your Wallet"));

				}
			});
		}
	}

	/** Send Request to Attach Wallet **/
	public class AttachWalletTask extends AsyncTask<Object, Void, String> {

		JSONObject jsonBody = null;
		String url = null;
		String access_token = null;

		@Override
		protected String doInBackground(Object... params) {
			// Runs off the main thread; the raw response string is handed to onPostExecute on the
			// main thread.
			return sendRequest(params);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(translate("Attaching your wallet..."));
			progressDialog.setIndeterminate(true);
			// Not cancelable, so the user cannot close it while the request runs; handleResponse
			// dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected void handleResponse(final String jsonResponse) {
			try {
				// A parse failure or a missing key goes to the catch below, after which the layout
				// is still refreshed from the fields as they stand.
				final JSONObject jsonRootObject = new JSONObject(jsonResponse);
				final boolean hasError = Boolean.parseBoolean(jsonRootObject
						.getString("HasError"));
				if (!hasError) {
					String entityDictionary = jsonRootObject.getString(
							"EntityDictionary");
					JSONArray jsonArray = new JSONArray(entityDictionary);
					if (jsonArray.length() > 0) {
						walletId = jsonArray.getJSONObject(0)
								.getString("Value");
						// An id of three characters or fewer is kept in walletId but is not saved,
						// displayed or counted down.
						if (walletId.length() > 3) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("walletID", walletId);
							editor.commit();
							walletInput.setText(walletId);
							ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
									getActivity()).build();
							final ImageLoader imageLoader = ImageLoader
									.getInstance();
							imageLoader.init(config);
							// The QR image is fetched from the Google Chart API, with the label
							// and address as its chl content.
							String qrUrl = "https://chart.googleapis.com/chart?chs=150x150&cht=qr&chl=Wallet Address:"
									+ walletId;
							imageLoader.displayImage(qrUrl, qrImage);

							/** Set timer on verification **/
							int interval = (Integer
									.parseInt(prefs.getString("walletTime", "10")) + 1) * 60000;
							startCountdown(interval);

						}
						// This is read after the id block, so a response with only one entry
						// throws here and walletStatus keeps its previous value.
						walletStatus = jsonArray.getJSONObject(1)
								.getString("Value");
					}
				} else {
					String message = jsonRootObject.getString("Msg");
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The layout is refreshed only while the dialog is still showing, which is the case
			// after any response that reaches this point.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				if ("true".equals(walletStatus)) {
					statusText.setText(translate("Your wallet is attached and verified."));
				}
				// Update status
				updateStatus(walletStatus);
			}
		}

		/**
		 * Parameters must be a url String, a token String and a body JSONObject, in that order;
		 * any other type throws ClassCastException on the background thread.
		 */
		protected String sendRequest(final Object... params) {
			String url = (String) params[0];
			String access_token = (String) params[1];
			JSONObject jsonBody = (JSONObject) params[2];
			return new HttpRequest(url, access_token, jsonBody, getActivity())
					.send();
		}

		@Override
		protected void onPostExecute(final String jsonResponse) {
			handleResponse(jsonResponse);
		}
	}

	/** Get wallet info **/
	public class WalletInfoTask extends AsyncTask<Object, Void, String> {

		JSONObject jsonBody = null;
		String url = null;
		String access_token = null;

		@Override
		protected String doInBackground(Object... params) {
			return sendRequest(params);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(translate("Loading..."));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected void handleResponse(final String jsonResponse) {
			try {
				final JSONObject jsonRootObject = new JSONObject(jsonResponse);
				final boolean hasError = Boolean.parseBoolean(jsonRootObject
						.getString("HasError"));
				// Msg is read before HasError is checked, so a response without Msg goes straight
				// to the catch and only the layout refresh runs.
				String message = jsonRootObject.getString("Msg");
				// An expired token dismisses the dialog and opens page 19. Returning here skips the
				// status update below.
				if (message.equals("Token doesn't exist or expired")) {
					progressDialog.dismiss();
					((MainActivity) getActivity()).openPage(19);
					return;
				} else {
					if (!hasError) {
						String entityDictionary = jsonRootObject.getString(
								"EntityDictionary");
						JSONArray jsonArray = new JSONArray(entityDictionary);
						if (jsonArray.length() > 0) {
							walletId = jsonArray.getJSONObject(0)
									.getString("Value");
							// Unlike the attach path, the status is read before the id check, and
							// both values are saved together below.
							walletStatus = jsonArray.getJSONObject(1)
									.getString("Value");
							if (walletId.length() > 3) {

								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("walletID", walletId);
								editor.putString("walletStatus", walletStatus);
								editor.commit();
								walletInput.setText(walletId);
								ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
										getActivity()).build();
								final ImageLoader imageLoader = ImageLoader
										.getInstance();
								imageLoader.init(config);
								String qrUrl = "https://chart.googleapis.com/chart?chs=150x150&cht=qr&chl=Wallet Address:"
										+ walletId;
								imageLoader.displayImage(qrUrl, qrImage);
								
								/** Set timer on verification **/
								prefs = getActivity().getApplicationContext().getSharedPreferences(
										"MyPrefs", Context.MODE_PRIVATE);
								// Same interval rule as the attach path: the default "10" gives
								// 660000 ms.
								int interval = (Integer
										.parseInt(prefs.getString("walletTime", "10")) + 1) * 60000;
								// Only a pending ("false") status starts the countdown. Any other
								// status may switch pages when the current page is 15 or 16.
								if (walletStatus.equals("false")) {
									startCountdown(interval);
								}
								else {
									if(MainActivity.currentPage == 16)
									{
										((MainActivity) getActivity()).openPage(13);
									}
									if(MainActivity.currentPage == 15)
									{
										((MainActivity) getActivity()).openPage(12);
									}
								}

							}

						}
					} else {
						message = jsonRootObject.getString("Msg");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A response with HasError true reaches here with walletStatus unchanged, so the
			// layout reflects the last known status.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				// Update status
				updateStatus(walletStatus);
			}
		}

		protected String sendRequest(final Object... params) {
			String url = (String) params[0];
			String access_token = (String) params[1];
			JSONObject jsonBody = (JSONObject) params[2];
			return new HttpRequest(url, access_token, jsonBody, getActivity())
					.send();
		}

		@Override
		protected void onPostExecute(final String jsonResponse) {
			handleResponse(jsonResponse);
		}
	}

	/** Set Timer on verification **/
	public void startCountdown(int interval) {
		// Cancelling the previous timer leaves only one countdown writing walletTime at a time.
		if (countdown != null) {
			countdown.cancel();
		}
		// Ticks once a minute; onFinish does nothing, so the last stored minute count stays in
		// preferences.
		countdown = new CountDownTimer(interval, 60000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The cast applies to millisUntilFinished before the division, so 599000 ms left
				// gives 599000 / 60000 = 9, and % 60 keeps the result below 60.
				int minutes = (int) millisUntilFinished / 60000 % 60;
				// While the status is pending, counts of two or fewer are not stored, so with the
				// default interval the stored value stops at 3.
				if (walletStatus.equals("false") && minutes <= 2) {
					// don't update
				} else {
					try {
						// getActivity returns null once the fragment is detached; the catch keeps
						// the resulting exception from ending the tick.
						prefs = getActivity().getApplicationContext().getSharedPreferences(
								"MyPrefs", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("walletTime", String.valueOf(minutes));
						editor.commit();
						statusText
								.setText(translate("Your wallet id verification is in process. Expected time of completion is "
										+ prefs.getString("walletTime", "10") + " minutes"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
			}
		}.start();
		// A stored "2" cancels the new timer at once, so no further ticks rewrite walletTime.
		if (prefs.getString("walletTime", "10").equals("2")) {
			countdown.cancel();
		}
	}

}
