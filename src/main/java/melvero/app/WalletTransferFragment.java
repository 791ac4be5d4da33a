/*
 * Transfers coins from the account balance to the user's wallet. onCreateView starts BalanceTask,
 * whose result sets both the displayed balance and maxAmount, the cap isValidAmount checks
 * against. The code button runs VerificationCodeTask. The transfer button validates the amount and
 * code, then runs TransferTask, which posts LCAmount and verificationCode and starts a new
 * BalanceTask after handling its response. Every task shares the progressDialog field and the same
 * steps: show a spinner, send an HttpRequest in the background, read HasError, Msg and
 * EntityDictionary on the UI thread, then dismiss the spinner.
 */
package melvero.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import melvero.app.helper.AppUtils;
import melvero.app.helper.HttpRequest;
import melvero.app.ui.LanguageFragment;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletTransferFragment extends LanguageFragment{
	HashMap<String, String> translations;
	Context context;
	/**
	 * Shared by all three tasks; each onPreExecute overwrites it, so each handleResponse dismisses
	 * whichever dialog the field holds at that moment.
	 */
	ProgressDialog progressDialog = null;	
	Animation textAnimation;
	Animation titleAnimation;
	Animation overlayAnimation;
	
	TextView instructionView;
	TextView noticeView;
	TextView amountLabel;
	TextView titleView;
	TextView dateView;
	TextView balanceView;
	TextView codeLabel;
	SharedPreferences prefs;
	/**
	 * The balance as a Double, used only for display; maxAmount keeps the same text as an exact
	 * BigDecimal for validation.
	 */
	Double balance;
	View overlayView;
	/**
	 * Groups thousands and keeps up to six fraction digits without trailing zeros, e.g. 1234567.5
	 * prints as 1,234,567.5 under a locale that groups with commas.
	 */
	DecimalFormat amountFormat = new DecimalFormat("#,###,###.######");
	
	Button transferButton;
	Button codeButton;
	EditText amountInput;
	EditText codeInput;
	/**
	 * Read once in onCreateView and passed to every task.
	 */
	String token;
	
	/**
	 * Null until a balance with a non-empty Value arrives, and until then every amount is
	 * rejected.
	 */
	BigDecimal maxAmount;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_wallet_transfer,null);
		context = getActivity();
		
		translations = new TranslationDAO(this.getActivity()).getTranslationByPageId(this.getActivity().getResources().getInteger(R.integer.dafault_translation));
		prefs = this.getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		token = prefs.getString("token", null);
		String url = getString(R.string.back_end_urls_true)+getString(R.string.url_get_balance);
		
		// Starting this before initViews works because onPostExecute runs later on the UI thread,
		// after this method has returned and the views are bound. A null third argument means no
		// request body.
		new BalanceTask().execute(url,token,null);
		initViews(rootView);
		
		transferButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = getString(R.string.back_end_urls_true)+getString(R.string.url_transfer_lc_to_owner);
				JSONObject postData = new JSONObject(); 
				
				if(AppUtils.isNetworkAvailable(getActivity())){
					// && short-circuits, so when the amount fails the code is not checked and
					// shows no error.
					if(isValidAmount(amountInput.getText().toString()) && isValidCode(codeInput.getText().toString())){
						// The amount is validated as a BigDecimal but sent as a Double JSON
						// number; ".5" parses to 0.5.
						Double value = Double.parseDouble(amountInput.getText().toString());
						try{
							postData.put("LCAmount",value );
							postData.put("verificationCode", codeInput.getText().toString());
						}catch(Exception e){
							e.printStackTrace();
						}
						// Positional arguments: url, token, request body.
						new TransferTask().execute(url,token,postData);
					}else{
						Toast.makeText(getActivity(), translate("Invalid transfer value"), Toast.LENGTH_SHORT).show();
					}

				}else{
					// Both buttons stay disabled afterwards; nothing in this class enables them
					// again.
					transferButton.setEnabled(false);
					codeButton.setEnabled(false);
					Toast.makeText(getActivity(), translate("No Internet Connection"), Toast.LENGTH_SHORT).show();

				}
			}
		});
		
		codeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = getString(R.string.back_end_urls_true)+getString(R.string.url_send_verification_code_transaction_account);
				
				if(AppUtils.isNetworkAvailable(getActivity())){
					new VerificationCodeTask().execute(url,token,null);
				}else{
					Toast.makeText(getActivity(), translate("No Internet Connection"), Toast.LENGTH_SHORT).show();
				}
			}
		});
		return rootView;
	}
	
	public String translate(String keyword){
		if(translations.containsKey(keyword)){
			return translations.get(keyword);
		}else{
			return keyword;
		}
	}
	
	public void initViews(View view){
		// textAnimation is one instance shared by the instruction and notice views.
		textAnimation = AnimationUtils.loadAnimation(context, R.anim.flip_right_out_2);
		titleAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		overlayAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in);

		titleView = (TextView) view.findViewById(R.id.pageTitle);
		titleView.setText(translate("Transfer to your Wallet"));
		titleView.startAnimation(titleAnimation);

		instructionView = (TextView) view.findViewById(R.id.messageView);
		instructionView.setText(translate("Please enter number of coins in the textbox below to transfer into your LEOcoin Wallet."));
		instructionView.startAnimation(textAnimation);

		noticeView = (TextView) view.findViewById(R.id.noticeView);
		noticeView.setText(translate("Please note that once coins transferred to your wallet, it cannot come back. Transaction will be processed automatically in next 10 minutes. You cannot perform any transaction until process is completed."));
		noticeView.startAnimation(textAnimation);

		dateView = (TextView) view.findViewById(R.id.dateView);
		Calendar c = Calendar.getInstance();
		// Uses the default locale: the full month name, a two-digit day, a comma, then the
		// four-digit year.
		SimpleDateFormat df = new SimpleDateFormat("MMMM dd,yyyy");
		String formattedDate = df.format(c.getTime());
		System.out.println("Now the date is :=>  " + formattedDate);
		dateView.setText("" + formattedDate);

		balanceView = (TextView) view.findViewById(R.id.balanceView);

		amountLabel = (TextView) view.findViewById(R.id.amountLabel);
		amountLabel.setText(translate("Enter LEOcoins"));
		
		codeLabel = (TextView) view.findViewById(R.id.codeLabel);
		codeLabel.setText(translate("Enter Verification Code"));
		
		amountInput = (EditText) view.findViewById(R.id.amountInputView);
		codeInput = (EditText) view.findViewById(R.id.codeInputView);

		transferButton = (Button) view.findViewById(R.id.transfer);
		transferButton.setText(translate("Transfer"));

		codeButton = (Button) view.findViewById(R.id.getCode);
		codeButton.setText(translate("Get Code"));
		
		overlayView = view.findViewById(R.id.overlay);
		overlayView.startAnimation(overlayAnimation);
	}
	
	/**
	 * Empty or non-numeric input fails, and so does an amount of zero or less, any amount greater
	 * than maxAmount, and any amount while the balance is unknown. compareTo ignores scale, so
	 * "5.00" equals a balance of "5" and passes.
	 */
	private boolean isValidAmount(String amountText )
    {
		Boolean isValid = true;
		// The whole text must be digits with an optional point and optional trailing digits, or a
		// point followed by digits. "12", "12." and ".5" pass, while "-1", "1e3" and "1,000" fail.
		if (amountText.length() == 0 || !amountText.matches("\\d+\\.?\\d*|\\.\\d+")) {
			amountInput.setError( translate("Invalid transfer value") );
			isValid = false;
		}else{
			BigDecimal amount = new BigDecimal(amountText);
			// compareTo returns 1 only when amount is larger, e.g. 5.01 against a balance of 5 is
			// rejected.
			if(maxAmount == null || amount.signum() <= 0 || amount.compareTo(maxAmount) == 1){
				amountInput.setError( translate("Invalid transfer value") );
				isValid = false;
			}
		}
		
		return isValid;
    }
	
	/**
	 * Only rejects an empty code; its format is left to the server.
	 */
	private boolean isValidCode(String code)
    {
		Boolean isValid = true;
		if (code.length() == 0) {
			codeInput.setError( translate("Enter code") );
			isValid = false;
		}
		
		return isValid;
    }
	
	// Async task to get balance from server
	public class BalanceTask extends AsyncTask<Object, Void, String> {
		JSONObject response = null;
		String message = null;
		String note = null;

		// this method will excecute in the beginning of the AsyncTask;
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(translate("Loading..."));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		// the result of the AsyncTask will be handled here
		protected void handleResponse(String response) {
			// Starts true so that the error state holds if parsing throws before HasError is read.
			boolean hasError =true;
			
			try {
				JSONObject json = new JSONObject(response);

				hasError = Boolean.parseBoolean(json.getString("HasError"));

				if(!hasError){
					
					String entityDictionary = json.getString("EntityDictionary");
					JSONArray ary = new JSONArray(entityDictionary);

					if (ary.length() > 0)
					{
						// The first entry's Value is the balance text; it is parsed twice, as a
						// Double for display and as a BigDecimal for the cap.
						String balanceValue = ary.getJSONObject(0).getString("Value");
						
						// an empty value means no wallet is attached or verified
						if(balanceValue.length()> 0){
							balance = Double.parseDouble(balanceValue);
							maxAmount = new BigDecimal(balanceValue);
							balanceView.setText(""+amountFormat.format(balance));
						}else{
							((MainActivity) getActivity()).openPage(10);
							Toast.makeText(context, translate("Wallet is not attached or verified"), Toast.LENGTH_SHORT).show();
						}
					}
					
				}else{
					message = json.getString("Msg");
					// The server's Msg is shown untranslated.
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// HttpRequest returns "" when the request fails
				Toast.makeText(context, translate("No Internet Connection"), Toast.LENGTH_SHORT).show();
			}
			
			// hide the spinner after handling the response
			// if it is shown
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}	
		}

		// this method will return a response
		protected String sendRequest(Object... data) {
			String url = (String) data[0];
			String accessToken = (String) data[1];
			JSONObject postData = (JSONObject) data[2];
			HttpRequest request = new HttpRequest(url, accessToken, postData, getActivity());
			return request.send();
		}

		// this method will execute in the UIThread
		@Override
		protected void onPostExecute(String response) {
			handleResponse(response);
		}

		// this method will execute in background
		@Override
		protected String doInBackground(Object... data) {
			return sendRequest(data);
		}
	}
	
	// Async task to request a verification code
			public class VerificationCodeTask extends AsyncTask<Object, Void, String> {
				JSONObject response = null;
				String message = null;
				String note = null;
				
				// this method will excecute in the beginning of the AsyncTask;
				@Override
				protected void onPreExecute() {
					// Unlike the other tasks, this spinner gets no message text.
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}

				// the result of the AsyncTask will be handled here
				protected void handleResponse(String response) {
					boolean hasError =true;
					
					try {
						JSONObject json = new JSONObject(response);

						// Msg is read before HasError, so a response without Msg throws and skips
						// both toasts even on success.
						message = json.getString("Msg");
						hasError = Boolean.parseBoolean(json.getString("HasError"));
						
						if(!hasError){
							// Success shows a fixed translated text instead of the server's Msg.
							message = translate("Your verification code has been sent to your mobile and email address.");
							Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
							String entityDictionary = json.getString("EntityDictionary");
							JSONArray ary = new JSONArray(entityDictionary);

							if (ary.length() > 0) {
								
								String verificationCode = ary.getJSONObject(0).getString("Value").replace("\"", "");
							}
							
						}else{
							Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// hide the spinner after handling the response
					// if it is shown
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}	
				}

				// this method will return a response
				protected String sendRequest(Object... data) {
					String url = (String) data[0];
					String accessToken = (String) data[1];
					JSONObject postData = (JSONObject) data[2];
					HttpRequest request = new HttpRequest(url, accessToken, postData, getActivity());
					return request.send();
				}

				// this method will execute in the UIThread
				@Override
				protected void onPostExecute(String response) {
					handleResponse(response);
				}

				// this method will execute in background
				@Override
				protected String doInBackground(Object... data) {
					return sendRequest(data);
				}
			}

	// Async task to transfer LC to the wallet
			public class TransferTask extends AsyncTask<Object, Void, String> {
				JSONObject response = null;
				String message = null;
				String note = null;

				// this method will excecute in the beginning of the AsyncTask;
				@Override
				protected void onPreExecute() {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage(translate("Transfer LC to Wallet..."));
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}

				// the result of the AsyncTask will be handled here
				protected void handleResponse(String response) {
					boolean hasError =true;

					try {
						JSONObject json = new JSONObject(response);

						hasError = Boolean.parseBoolean(json.getString("HasError"));

						if(!hasError){
							String entityDictionary = json.getString("EntityDictionary");
							JSONArray ary = new JSONArray(entityDictionary);

							if (ary.length() > 0) {

								// An exact, case-sensitive match on "true", unlike HasError, which
								// goes through parseBoolean.
								String status = ary.getJSONObject(0).getString("Value");
								if(status.equals("true")){
									Toast.makeText(getActivity(), translate("LC sent successfully"), Toast.LENGTH_SHORT).show();

									// The inputs are cleared only on success, so a failed transfer
									// keeps the values for another try.
									codeInput.setText("");
									amountInput.setText("");
								}else{
									Toast.makeText(getActivity(), translate("Couldn't sent LC"), Toast.LENGTH_SHORT).show();
								}
							}

						}else{
							// Every server error is reported as a wrong verification code,
							// whatever Msg holds.
							Toast.makeText(getActivity(), translate("Verification code is wrong"), Toast.LENGTH_SHORT).show();
							message = json.getString("Msg");
						}


					} catch (Exception e) {
						e.printStackTrace();
					}

					// hide the spinner after handling the response
					// if it is shown
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}	
					 // Sits outside the try, so the balance refreshes after every transfer
					 // response, including parse failures; the new task shows its own spinner.
					 String url = getString(R.string.back_end_urls_true)+getString(R.string.url_get_balance);
					new BalanceTask().execute(url,token,null);
				}

				// this method will return a response
				protected String sendRequest(Object... data) {
					// Positional unpacking matching the execute call: url, token, request body.
					String url = (String) data[0];
					String accessToken = (String) data[1];
					JSONObject postData = (JSONObject) data[2];
					HttpRequest request = new HttpRequest(url, accessToken, postData, getActivity());
					return request.send();
				}

				// this method will execute in the UIThread
				@Override
				protected void onPostExecute(String response) {
					handleResponse(response);
				}

				// this method will execute in background
				@Override
				protected String doInBackground(Object... data) {
					// Runs off the UI thread; its return value is the string onPostExecute passes
					// to handleResponse.
					return sendRequest(data);
				}
			}
}
