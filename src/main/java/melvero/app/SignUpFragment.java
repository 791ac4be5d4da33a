/*
 * Collects an email address on a sign-up screen and links out to several outside pages.
 * onCreateView registers eight tappable views with setTouchNClick and sets the header, hint and
 * button texts through the page's translation map. In onClick, the join and "didn't receive"
 * buttons apply the same checks: an empty field or an address rejected by AppUtils.isValidEmail
 * shows an error on the field. Otherwise the address is saved under "email" in "MyPrefs" and
 * MainActivity.openPage(-1) is called. Each of the remaining ids opens a fixed address with
 * ACTION_VIEW.
 */
package melvero.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import melvero.app.helper.AppUtils;
import melvero.app.ui.LanguageFragment;
import melvero.dataaccess.implementation.TranslationDAO;

public class SignUpFragment extends LanguageFragment {

    /**
     * Read on each join or resend tap; losing focus hides the keyboard.
     */
    EditText emailField;
    /**
     * Reassigned on every successful submit, not opened in advance.
     */
    SharedPreferences preferences;
    HashMap<String, String> translations;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up, null);

        // Eight views in all; each has a matching id check in onClick.
        View didntReceiveButtonLayout = view.findViewById(R.id.didnt_receive);
        View youtubeLayout = view.findViewById(R.id.youtube);
        View twitterButtonLayout = view.findViewById(R.id.twitter);
        View btnJoinNow = view.findViewById(R.id.btn_join_now);
        View fbButtonLayout = view.findViewById(R.id.fb);
        View googleButtonLayout = view.findViewById(R.id.google);
        View redditButtonLayout = view.findViewById(R.id.red);
        View websiteButtonLayout = view.findViewById(R.id.website);

        setTouchNClick(btnJoinNow);
        setTouchNClick(didntReceiveButtonLayout);
        setTouchNClick(twitterButtonLayout);
        setTouchNClick(redditButtonLayout);
        setTouchNClick(fbButtonLayout);
        setTouchNClick(websiteButtonLayout);
        setTouchNClick(googleButtonLayout);
        setTouchNClick(youtubeLayout);




        //translation code starts

        TranslationDAO translationDAO = new TranslationDAO(getActivity());

        int pageId = getActivity().getResources().getInteger(R.integer.page_id_sign_up);

        // Loaded before any text is set, since translate reads this map and would fail without it.
        translations = translationDAO.getTranslationByPageId(pageId);

        final TextView signUpHeaderLabel = (TextView) view.findViewById(R.id.header_label_1);

        signUpHeaderLabel.setText(translate("WANT ACCESS TO THE GLOBAL"));

        final TextView signUpHeader2Label = (TextView) view.findViewById(R.id.header_label_2);

        signUpHeader2Label.setText(translate("LEO MEMBER BASE?"));



        emailField = (EditText) view.findViewById(R.id.sign_up_email_edit_text);

        // Only the hint is translated; what the user types is sent as entered.
        emailField.setHint(translate("Enter email address"));

        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    hideKeyboard(v);


                }
            }
        });

        ((Button) view.findViewById(R.id.btn_join_now)).setText(translate("JOIN NOW"));


        //translation code ends


        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        //Click for join button
        if (v.getId() == R.id.btn_join_now) {

            // matches("") is true only for the empty string. Text made of spaces gets past this
            // check and is left to isValidEmail.
            if (emailField.getText().toString().matches("")) {
                emailField.setError(translate("Can not leave blank"));

            } else if (!AppUtils.isValidEmail(emailField.getText().toString())) {
                emailField.setError(translate("Wrong email address"));

            } else {
                preferences = getActivity().getApplicationContext().getSharedPreferences(
                        "MyPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("email", emailField.getText().toString());
                // commit writes synchronously, so the address is stored before openPage runs.
                editor.commit();

                ((MainActivity) getActivity()).openPage(-1);
            }
        }

        // Same checks, same stored key and same target page as the join button.
        if (v.getId() == R.id.didnt_receive) {

            if (emailField.getText().toString().matches("")) {
                emailField.setError(translate("Can not leave blank"));

            } else if (!AppUtils.isValidEmail(emailField.getText().toString())) {
                emailField.setError(translate("Wrong email address"));

            } else {
                preferences = getActivity().getApplicationContext().getSharedPreferences(
                        "MyPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("email", emailField.getText().toString());
                editor.commit();

                ((MainActivity) getActivity()).openPage(-1);
            }
        }

        //twitter
        if (v.getId() == R.id.twitter) {
            // Outside links are opened with ACTION_VIEW; if no installed app handles the URI,
            // startActivity throws.
            Uri uri = Uri.parse("https://twitter.com/ExampleWalletTeam");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));

        }

        //Reddit button
        if (v.getId() == R.id.red) {
            Uri uri = Uri.parse("https://www.reddit.com/r/ExampleWalletTeam/");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));

        }

        //fb
        if (v.getId() == R.id.fb) {
            Uri uri = Uri.parse("https://www.facebook.com/ExampleWalletTeam");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));

        }

        //website
        if (v.getId() == R.id.website) {
            Uri uri = Uri.parse("http://wallet-team.example/");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));

        }

        //google
        if (v.getId() == R.id.google) {
            Uri uri = Uri.parse("https://plus.google.com/100000000000000000000");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));

        }

        //youtube
        if (v.getId() == R.id.youtube) {
            Uri uri = Uri.parse("https://www.youtube.com/channel/UCexamplechannel0000000");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));

        }

    }

    /**
     * Returns the translated text when the key exists, otherwise the English key, for example
     * "JOIN NOW" with no entry stays "JOIN NOW".
     */
    public String translate(String text) {

        // A key that is present but mapped to null returns null rather than falling back to the
        // key.
        if (translations.containsKey(text)) {

            return translations.get(text);

        } else {

            return text;

        }

    }

}
