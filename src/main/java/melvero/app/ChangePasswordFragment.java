/*
 * Lets a logged-in user change their password with the old password, a new one typed twice and a
 * verification code. Get Code runs VerificationCodeTask, which posts an empty JSON body with the
 * stored token. Submit first validates all four fields, then ChangePasswordTask posts the old
 * password, the new password and the code. Both tasks write the fragment's progressDialog field,
 * show it before the request, and dismiss it on the main thread before reading HasError from the
 * reply. All visible text goes through translate, so the translations loaded in onCreateView must
 * exist before anything else runs.
 */
package melvero.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class ChangePasswordFragment extends LanguageFragment {
    /**
     * Read again from "MyPrefs" at each request, just before the token is taken from it, so it
     * stays null until the first request.
     */
    SharedPreferences prefs;
    /**
     * Shared by both tasks. Each task's onPreExecute replaces it, so a handler dismisses whichever
     * dialog was created most recently.
     */
    ProgressDialog progressDialog = null;
    /**
     * Maps source text to the localized text for the change-password page. It is null until
     * onCreateView fills it, and translate throws on a null map.
     */
    HashMap<String, String> translations;
    EditText oldPasswordField,newPasswordField,retypePasswordField,verificationCodeField;
    Button getCodeButton;




    /**
     * Loads translations before any setText or setHint, because each of those calls goes through
     * translate. The Submit and Get Code views are registered through the inherited
     * setTouchNClick, so their taps arrive in onClick. Each password field hides the keyboard when
     * it loses focus. The code field gets no hint.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_password, null);
        setTouchNClick(view.findViewById(R.id.btnEnter));
        TranslationDAO translationDAO = new TranslationDAO(getActivity());
        translations = translationDAO.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.change_password_page_id));

        TextView submitLabel = (TextView)view.findViewById(R.id.submitLabel);
        submitLabel.setText(translate("Submit"));

        TextView titleText = (TextView)view.findViewById(R.id.textTitle);
        titleText.setText(translate("Enter Your Old and New Password"));

        getCodeButton = (Button)view.findViewById(R.id.btnCode);
        getCodeButton.setText(translate("Get Code"));
        setTouchNClick(view.findViewById(R.id.btnCode));

        verificationCodeField = (EditText)view.findViewById(R.id.verificationCodeField);

        oldPasswordField = (EditText)view.findViewById(R.id.oldPasswordField);
        oldPasswordField.setHint(translate("Old Password"));
        oldPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus){
                    hideKeyboard(view);
                }
            }});

        newPasswordField = (EditText)view.findViewById(R.id.newPasswordField);
        newPasswordField.setHint(translate("New Password"));
        newPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus){
                    hideKeyboard(view);
                }
            }});
        retypePasswordField = (EditText)view.findViewById(R.id.retypePasswordField);
        retypePasswordField.setHint(translate("Re-Type Password"));
        retypePasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus){
                    hideKeyboard(view);
                }
            }});
        return view;
    }


    /**
     * The inherited handler runs first. The two id checks are independent, but a view has one id,
     * so at most one branch runs. A failed validation returns before any request is built.
     */
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.btnEnter ){
            if (!validateInputs()) {
                return;
            }
            submitPasswordChange(oldPasswordField.getText().toString(),
                    newPasswordField.getText().toString());
        }

        if(v.getId() == R.id.btnCode){
            requestVerificationCode();
        }
    }

    /**
     * Clears all four errors first, so marks from an earlier attempt do not linger. It then runs
     * every check without stopping, so all problems show at once. matches("") is true only for an
     * empty string, so a field holding only spaces passes the blank checks. Example: old "abc",
     * new "x1", retype "x2", empty code: the mismatch marks the new and retype fields, the code
     * field is marked blank, and the result is false.
     */
    private boolean validateInputs() {
        boolean isValid = true;

        newPasswordField.setError(null);
        oldPasswordField.setError(null);
        retypePasswordField.setError(null);
        verificationCodeField.setError(null);

        if (oldPasswordField.getText().toString().matches("")) {
            oldPasswordField.setError(translate("Can not leave blank"));
            isValid = false;
        }
        if (newPasswordField.getText().toString().matches("")) {
            newPasswordField.setError(translate("Can not leave blank"));
            isValid = false;
        }
        // setError replaces any earlier message. If this check and the criteria check both fail,
        // the new-password field shows only the criteria message.
        if (!newPasswordField.getText().toString().equals(retypePasswordField.getText().toString())) {
            newPasswordField.setError(translate("Password does not match"));
            retypePasswordField.setError(translate("Password does not match"));
            isValid = false;
        }
        // The password rules themselves live in AppUtils.isPasswordValid.
        if(!AppUtils.isPasswordValid(newPasswordField.getText().toString()) ) {
            newPasswordField.setError(translate("Password does not meet criteria"));
            isValid = false;
        }
        if(verificationCodeField.getText().toString().matches("")) {
            verificationCodeField.setError(translate("Can not leave blank"));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Runs only when AppUtils reports a network; otherwise it shows a toast. The endpoint is the
     * base URL string followed by the path string. The token is null when none is stored. The
     * verification code is read from its field here rather than passed in. The task arguments go
     * in the order endpoint, token, body, which is the order sendRequest casts them in.
     */
    public void submitPasswordChange(String oldPassword, String newPassword) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            String endpoint = getString(R.string.adminServerBaseUrl)+ getString(R.string.changePassword);
            prefs = getActivity().getApplicationContext().getSharedPreferences(
                    "MyPrefs", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            JSONObject data = new JSONObject();
            try {
                data.put("oldPassword",oldPassword);
                data.put("newPassword",newPassword);
                data.put("verificationCode",verificationCodeField.getText().toString());
            } catch (JSONException e) {
                // The catch only logs, and the task is started either way.
                e.printStackTrace();
            }
            new ChangePasswordTask().execute(endpoint,token,data);
        } else {
            Toast.makeText(getActivity(), translate("No internet connection"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the submitPasswordChange pattern, but the request body is an empty JSON object, so
     * the token is the only caller-specific data sent.
     */
    public void requestVerificationCode() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            String endpoint = getString(R.string.adminServerBaseUrl)+ getString(R.string.getPasswordCode);
            prefs = getActivity().getApplicationContext().getSharedPreferences(
                    "MyPrefs", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            JSONObject data = new JSONObject();
            new VerificationCodeTask().execute(endpoint,token,data);
        } else {
            Toast.makeText(getActivity(), translate("No internet connection"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Falls back to the input itself when the page has no entry, so translate("Submit") returns
     * "Submit" if the map lacks that key.
     */
    public String translate(String text){
        return (translations.containsKey(text)) ? translations.get(text) : text;
    }

    /**
     * An inner class, so it reads and writes the fragment's fields and views directly.
     */
    public class ChangePasswordTask extends AsyncTask<Object, Void, String> {
        JSONObject payload = null;
        String token = null;
        String endpoint = null;


        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot dismiss it until handlePasswordResponse runs.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(translate("Change Password process in progress..."));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Runs on a worker thread, which keeps the HTTP call off the UI thread.
         */
        @Override
        protected String doInBackground(Object... data) {

            return sendRequest(data);
        }

        /**
         * Runs on the main thread, so the handler may touch dialogs and views.
         */
        @Override
        protected void onPostExecute(String response) {
            handlePasswordResponse(response);
        }

        /**
         * Dismisses the dialog before parsing, so it closes even when the reply cannot be read. On
         * success, all four fields are cleared for the next change. The toasts always show fixed
         * translated text, whatever Msg the server sent.
         */
        protected void handlePasswordResponse(String response) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                // A missing HasError or Msg key, or a non-JSON reply, throws before any toast. The
                // catch below then tells the user the change failed.
                JSONObject jObject = new JSONObject(response);
                // Boolean.parseBoolean is true only for "true" in any case, so a HasError of "1"
                // counts as no error and takes the success branch.
                boolean hasError = Boolean.parseBoolean(jObject.getString(
                        "HasError"));
                if (!hasError) {
                String msg = jObject.getString("Msg");
                Toast.makeText(getActivity(),translate("Change password Successfull"), Toast.LENGTH_SHORT).show();
                newPasswordField .setText("");
                oldPasswordField.setText("");
                retypePasswordField.setText("");
                verificationCodeField.setText("");
                } else {
                    String msg = jObject.getString("Msg");
                    Toast.makeText(getActivity(),translate("Change password failed"), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(),translate("Change password failed"), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Unpacks the execute arguments by position. A different order throws ClassCastException
         * on the worker thread. The request is built with the current activity as its context.
         */
        protected String sendRequest(Object... data) {
            String endpoint = (String) data[0];
            String token = (String) data[1];
            JSONObject payload = (JSONObject) data[2];
            HttpRequest httpRequest = new HttpRequest(endpoint, token,
                    payload, getActivity());
            return httpRequest.send();
        }
    }

    /**
     * Mirrors ChangePasswordTask for the code request. Its dialog shows no message text.
     */
    public class VerificationCodeTask extends AsyncTask<Object, Void, String> {
        JSONObject payload = null;
        String token = null;
        String endpoint = null;


        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Object... data) {

            return sendRequest(data);
        }

        @Override
        protected void onPostExecute(String response) {
            handleVerificationResponse(response);
        }

        /**
         * Dismisses the shared dialog first. Both outcomes, and any parse failure, end in a
         * translated toast.
         */
        protected void handleVerificationResponse(String response) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                JSONObject jObject = new JSONObject(response);
                boolean hasError = Boolean.parseBoolean(jObject.getString(
                        "HasError"));
                // Msg is read before the branch. A reply without Msg throws here, and the catch
                // below shows the failure toast.
                String msg = jObject.getString("Msg");
                if (!hasError) {

                    String message = translate("Your verification code has been sent to your mobile and email address.");
                    Toast.makeText(getActivity(),message, Toast.LENGTH_SHORT).show();

                }else {
                    String message = translate("Failed to send code");
                    Toast.makeText(getActivity(),message, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(),translate("Failed to send code"), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * The same positional unpacking as ChangePasswordTask.sendRequest: endpoint, token, then
         * JSON body.
         */
        protected String sendRequest(Object... data) {
            String endpoint = (String) data[0];
            String token = (String) data[1];
            JSONObject payload = (JSONObject) data[2];
            HttpRequest httpRequest = new HttpRequest(endpoint, token,
                    payload, getActivity());
            return httpRequest.send();
        }
    }

}
