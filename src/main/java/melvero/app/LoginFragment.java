/*
 * Shows a login form with translated labels and sends the entered credentials to a server.
 * onAttach keeps the hosting activity as a result listener, and onCreateView loads translations
 * and binds the two input fields that later steps read. A tap on the login button validates that
 * both fields are non-empty, checks the network, reads the device id and starts AuthenticateTask.
 * The task sends the request on a background thread, then parses the reply on the UI thread. On
 * success it stores the returned message as a token in shared preferences, asks MainActivity to
 * rebuild its menu and open page 6, and notifies the listener.
 */
package melvero.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import melvero.app.helper.AppUtils;
import melvero.app.helper.HttpRequest;
import melvero.app.ui.LanguageFragment;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends LanguageFragment {
	SharedPreferences preferences;
	/**
	 * Shared with AuthenticateTask: created and shown in onPreExecute, dismissed in showResult.
	 */
	ProgressDialog progressDialog = null;
	EditText usernameField;
	EditText passwordField;
	/**
	 * Set only in onAttach, and only when the host activity implements LoginListener.
	 */
	private LoginListener listener;
	HashMap<String, String> translations;
	HashMap<String, String> translationsSecondary;
	String deviceId;
	TelephonyManager telephonyManager;
	
	//Interface to implement by the caller
	public interface LoginListener {
		public void onLoginResult(boolean success);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The instanceof check means an activity that does not implement the interface leaves
		// listener unset.
		if (activity instanceof LoginListener) listener = (LoginListener) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		
		View v =  inflater.inflate(R.layout.fragment_login, null);
		
		// Any exception during setup is swallowed here; the view is still returned with whatever
		// setup finished before the exception.
		try{
		
			View loginButton = v.findViewById(R.id.loginbtn);
			// onClick below reacts to this button's id.
			this.setTouchNClick(loginButton);
			
			//Translation
			translations = (new TranslationDAO(this.getActivity()).getTranslationByPageId(getActivity().getResources().getInteger(R.integer.trans_page_tag_login)));
			translationsSecondary = (new TranslationDAO(this.getActivity()).getTranslationByPageId(getActivity().getResources().getInteger(R.integer.trans_page_tag_login_secondary)));
			
				
			
					
					TextView tv = (TextView) v.findViewById(R.id.enterUserNamePasswordTextView);
					tv.setText(translate("Enter Your Username and Password"));
					
					tv = (TextView) v.findViewById(R.id.loginbtn_tv);
					tv.setText(translate("Login"));
					
					usernameField = (EditText) v.findViewById(R.id.username);
					usernameField.setHint(translate("User Name"));
					// Hides the soft keyboard as soon as focus leaves the field; the password
					// field gets the same handler.
					usernameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus) {
								hideKeyboard(v);
							}
						}
					});					
					
					passwordField = (EditText) v.findViewById(R.id.password);
					passwordField.setHint(translate("Password"));
					passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus) {
								hideKeyboard(v);
							}
						}
					});
					
					
				
			
			
			    	
					
		   }catch (Exception ex){
		       
			}
			
				
			return v;
		
  }
	
	
	//Listen for Touch & Click Events
	@Override
	public void onClick(View v){
    	//Specify default implementation in Language Fragment
    	super.onClick(v);
    	
    	//Initialize
    	int id = v.getId();
    	
    	// Validation runs first, so AuthenticateUser is reached only when both fields hold text.
    	if(id == R.id.loginbtn){
    		if(!isInputValid()) return;
    		AuthenticateUser();
    	}
    	
    }
	
	//Validate User Input
	private boolean isInputValid() {
		boolean valid = true;
		// matches("") is true only for the empty string. Both checks always run, so both fields
		// can show an error at once.
		if (usernameField.getText().toString().matches("")) {
			usernameField.setError(translate("Please enter your username"));
			valid = false;
		}
		if (passwordField.getText().toString().matches("")) {
			passwordField.setError(translate("Please enter your password"));
			valid = false;
		}
		return valid;
	}
	
	//Authenticate User
	@Override
	public void AuthenticateUser() {
		
		// Without a network connection a toast is shown and no request is started.
		if(!AppUtils.isNetworkAvailable(getActivity()) || usernameField.getText().toString() == null){
			Context context = getActivity();
			CharSequence text = translate("No internet connection");
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
			return;
		}
		
		try {
			
			// The device id is read again on every attempt; any exception here, such as from the
			// telephony call, is caught below and printed, and no task is started.
			telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
	        deviceId = telephonyManager.getDeviceId();
			String username = usernameField.getText().toString().trim();
			String password = passwordField.getText().toString().trim();
			// The endpoint is built by joining two string resources.
			String uri = getString(R.string.baseroute) + getString(R.string.apiroute);
			
			JSONObject object = new JSONObject();
			try {
				object.put("DeviceId",  deviceId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Argument order must match the casts in sendRequest: username, password, uri, then
			// the JSON body.
			new AuthenticateTask().execute(username, password, uri, object);
			
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	//Perform network tasks
	public class AuthenticateTask extends AsyncTask<Object, Void, String> {
		JSONObject response = null;
		String errorMessage = null;
		String requestType = null;

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user waits until showResult dismisses it.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(translate("Authenticating User..."));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		/**
		 * Expects a JSON reply with a string field HasError. Boolean.parseBoolean is true only for
		 * "true", ignoring case, so a reply with HasError "false" and Msg "abc" stores "abc" as
		 * the token. A null or unparsable result, or a missing field, throws and ends in the catch
		 * below.
		 */
		protected void showResult(String result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			try {
				JSONObject json = new JSONObject(result);
				String value;

				value = json.getString("HasError");

				if (!Boolean.parseBoolean(value)) {
					value = json.getString("Msg");
					// The token is saved under key "token" in private preferences named "MyPrefs";
					// commit writes it synchronously before the menu is rebuilt.
					preferences = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("token", value);
					editor.commit();
					((MainActivity) getActivity()).setupMenu();
					((MainActivity) getActivity()).openPage(6);
					

					// The listener is told of success only after the token is saved and the page
					// has changed.
					listener.onLoginResult(true);
										

				} else {
					//show error
					Context context = getActivity();
					CharSequence text = translate("Username and Password doesn't match");
					int duration = Toast.LENGTH_SHORT;

					Toast toast = Toast.makeText(context, text, duration);
					toast.show();

				}

			} 
			catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(getActivity(), translate("No internet connection"), Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Runs on the worker thread; params are cast by position exactly as passed to execute.
		 */
		protected String sendRequest(Object... params) {
			String username, password, uri;
			username = (String) params[0];
			password = (String) params[1];
			uri = (String) params[2];
			JSONObject object = (JSONObject) params[3];
			HttpRequest httpRequest = new HttpRequest(uri, username, password, object, getActivity());

			// this will do the actual http request and return the response.
			return httpRequest.send();
		}


		/**
		 * Runs on the UI thread, so showResult can touch the dialog and views safely.
		 */
		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		@Override
		protected String doInBackground(Object[] params) {
			return sendRequest(params);
		}
	}
	
	/**
	 * Returns the primary page's translation when present, otherwise the input text. If the lookup
	 * throws, for example because translations was never loaded, a message is printed and an empty
	 * string is returned.
	 */
	public String translate(String text){
		try{
			if(translations.containsKey(text))	return translations.get(text);
			else return text;
		}
		catch(Exception ex){
			System.out.println("Exception in getTranslation function in login page");
		}
		
		return "";
	}
}
