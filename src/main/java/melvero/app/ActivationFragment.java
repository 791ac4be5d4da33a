/*
 * Shows a support or free-activation page, picked by MainActivity.currentPage (19 or 17), with a
 * translated title and a message holding a link fetched from the back end. onCreateView loads the
 * translations, binds and animates the views, and starts an AuthenticationTask that posts the page
 * name with the stored token. The task shows a blocking spinner, sends the request off the UI
 * thread, then in handleResponse reads HasError, Msg and EntityDictionary. The task writes the
 * fragment's progressDialog and backOfficeUrl fields and builds the link text that messageView
 * renders as HTML.
 */
package melvero.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.HashMap;

import melvero.app.helper.HttpRequest;
import melvero.app.ui.LanguageFragment;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivationFragment extends LanguageFragment {
	SharedPreferences prefs;
	HashMap<String, String> translations;
	ProgressDialog progressDialog = null;
	Animation textAnimation;
	Animation slideAnimation;
	View overlayView;
	
	TextView titleView;
	TextView messageView;
	/**
	 * Holds the first EntityDictionary Value; if no value arrives it stays null, and string
	 * concatenation puts the text null into the link's href.
	 */
	String backOfficeUrl;
	String pageName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_activation,null);
		// Keys are source texts, values their translations for the default translation page id;
		// translate reads this map.
		translations = new TranslationDAO(this.getActivity()).getTranslationByPageId(this.getActivity().getResources().getInteger(R.integer.dafault_translation));
		textAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		slideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in);
		initViews(rootView);
		
		// The chosen name is both the title key and the PageName sent to the back end.
		if (MainActivity.currentPage == 19 ) {
			pageName = "Support";
		}else if (MainActivity.currentPage == 17) {
			pageName = "ActivateFree";
		}
		
		titleView.setText(translate(pageName));
		if (pageName == "ActivateFree") {
			// For the free-activation page this longer key replaces the title set just above.
			titleView.setText(translate("Activate Free LEO Membership"));
		}
		prefs = this.getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		// The endpoint is the base back-end URL resource followed by the path resource.
		String authenticationURL = getString(R.string.back_end_urls_true)+getString(R.string.url_get_enity_dictionary_value);
		// The stored token is null when nothing has been stored.
		String token = prefs.getString("token", null);
		JSONObject postData = new JSONObject(); 
		try{
			postData.put("PageName", pageName);
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		// Request the back office link for this page
		try {
			// Arguments go as Object varargs in the order url, token, body; sendRequest unpacks
			// them by that position.
			new AuthenticationTask().execute(authenticationURL, token, postData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}
	
	/**
	 * Falls back to the keyword itself, so a key missing from the map shows its English text.
	 */
	public String translate(String keyword){
		if(translations.containsKey(keyword)){
			return translations.get(keyword);
		}else{
			return keyword;
		}
	}
	
	public void initViews(View view){
		messageView = (TextView)view.findViewById(R.id.messageView);
		// LinkMovementMethod makes the anchor built in handleResponse clickable; the view stays
		// GONE until a response has been handled.
		messageView.setMovementMethod(LinkMovementMethod.getInstance());
		messageView.setVisibility(View.GONE);
		titleView = (TextView)view.findViewById(R.id.pageTitle);
		overlayView = view.findViewById(R.id.overlay);
		overlayView.startAnimation(slideAnimation);

		titleView.startAnimation(textAnimation);
	}
	

	//AsyncTask to fetch the back office link
	public class AuthenticationTask extends AsyncTask<Object, Void, String>{
		JSONObject response = null;
		String message = null;
		String note = null;

		// this method will excecute in the beginning of the AsyncTask;
		@Override
		protected void onPreExecute() {
			// Each run replaces the shared dialog; setCancelable(false) stops the user from
			// closing it before handleResponse dismisses it.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(translate("User Authenticating..."));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		//the result of the AsyncTask will be handled here 
		protected void handleResponse(String response) {
			try {
				JSONObject json = new JSONObject(response);

				// parseBoolean yields true only for "true" in any letter case; any other text
				// counts as no error.
				Boolean hasError = Boolean.parseBoolean(json.getString("HasError"));

				// This check runs before the HasError branch. On this message only page 18 redirects
				// to page 19; the spinner is hidden and the rest of the handling, including the
				// message text, is skipped.
				if (json.getString("Msg").equals("Token doesn't exist or expired")) {
					progressDialog.dismiss();
					if(MainActivity.currentPage == 18){
						((MainActivity) getActivity()).openPage(19);
					}

					return;
				}
				if(!hasError){
					String entityDictionary = json.getString("EntityDictionary");
					JSONArray entries = new JSONArray(entityDictionary);

					if (entries.length() > 0)
					{
						// Only the first entry is read; an empty array leaves backOfficeUrl
						// unchanged.
						backOfficeUrl = entries.getJSONObject(0).getString("Value");
					}	

				}
				else{
					message = json.getString("Msg");
				}
				
			} catch (Exception e) {
				// A parse failure, such as a missing key or a body that isn't JSON, falls through
				// to the spinner step, so the message is still built.
				e.printStackTrace();
			}
			
			// hide the spinner after handling the response
			// if it is shown
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				messageView.setVisibility(View.VISIBLE);
				messageView.startAnimation(textAnimation);
				String content = "";
				// If currentPage is neither 17 nor 19, content stays empty and the message view
				// shows nothing.
				if(MainActivity.currentPage == 17){
					pageName = "ActivateFree";
					content = translate("In order to benefit from LEO Marketing Plan you will be redirected to your LEO Members Back Office to activate your free LEO Membership.") + " ";
					content += "<a href='"+ backOfficeUrl +"'>" + translate("CLICK HERE");
					content += "</a>";
					content += " " + translate("if you wish to proceed.");
				}
				if(MainActivity.currentPage == 19){
					pageName = "Support";
					content = translate("In order to contact LEO Customer Support you will be redirected to your LEO Members Back Office where you can navigate to Support – Member Support tab and open a support ticket.") + " ";
					content += "<a href='"+ backOfficeUrl +"'>" + translate("CLICK HERE");
					content += "</a>";
					content += " " + translate("if you wish to proceed.");
				}
				messageView.setText(Html.fromHtml(content));
			}	
		}

		// this method will return a response
		protected String sendRequest(Object... data) {
			// Positional unpacking that must match the execute call: url, token, request body.
			String url = (String) data[0];
			String token = (String) data[1];
			JSONObject postData = (JSONObject) data[2];
			HttpRequest request = new HttpRequest(url, token, postData, getActivity());
			return request.send();
		}

		// this method will execute in the UIThread 
		@Override
		protected void onPostExecute(String response) {
			// Runs on the UI thread with the string returned by doInBackground, so views and the
			// dialog can be touched here.
			handleResponse(response);
		}

		// this method will execute in background
		@Override
		protected String doInBackground(Object... data) {
			return sendRequest(data);
		}
	}


}
