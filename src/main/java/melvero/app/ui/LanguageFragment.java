/*
 * Fills a language submenu in the options menu and switches the app's language. Languages come
 * from the local DAO. When none are stored, LanguageTask fetches them, stores them and adds them
 * to the submenu. Picking a language saves its id as "langId" in preferences and starts
 * TranslationTask. That task downloads the translations, stores them and restarts the host
 * activity. Both tasks read the same reply envelope: a HasError flag and an EntityDictionary whose
 * first entry's Value holds the payload JSON.
 */
package melvero.app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import melvero.app.MainActivity;
import melvero.app.R;
import melvero.app.helper.AppUtils;
import melvero.app.helper.HttpRequest;
import melvero.common.entity.Languages;
import melvero.common.entity.Translation;
import melvero.dataaccess.implementation.LanguageDAO;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageFragment extends Fragment implements
        View.OnClickListener {
    /**
     * Kept as a field so LanguageTask can add items after onCreateOptionsMenu has returned.
     */
    SubMenu langSelection;
    LanguageDAO langdao;
    TranslationDAO transdao;
    SharedPreferences sharedpreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment receives no onCreateOptionsMenu or onOptionsItemSelected
        // calls.
        setHasOptionsMenu(true);
    }

    /**
     * Gives a view this fragment's click handler and the shared fade effect, and returns it so
     * calls can be chained.
     */
    public View setTouchNClick(View v) {
        v.setOnClickListener(this);
        v.setOnTouchListener(BaseActivity.fadeTouchListener);
        return v;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added before, so building the menu again does not duplicate entries.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
        langSelection = menu.findItem(R.id.header_language).getSubMenu();
        List<Languages> languages = new ArrayList<Languages>();

        langdao = new LanguageDAO(getActivity().getApplicationContext());
        languages = langdao.getAllLanguages();
        // An empty local table starts a network fetch; the submenu stays empty until
        // LanguageTask's reply adds entries.
        if (languages.isEmpty()) {
            AuthenticateUser();

        } else {
            int e = 1;
            for (Languages lang : languages) {
                // Each language's id becomes the menu item id, which onOptionsItemSelected later
                // reads back as the language id.
                langSelection.add(Menu.NONE, lang.getL_id(), Menu.NONE,
                        lang.getL_language2());
                e++;
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.header_language) {
            // Choosing the submenu header resets the main activity's page to 0, closes the drawers
            // and falls through to default handling so the submenu can open.
            MainActivity.currentPage = 0;
            MainActivity activity = (MainActivity) getActivity();
            activity.drawerLayout.closeDrawers();
            return super.onOptionsItemSelected(menuItem);

        }
        if (menuItem.getItemId() == R.id.header_merchant) {
            ((MainActivity) getActivity()).openPage(-4);
            return true;

        } else {
            // Any item other than the two headers is taken as a language; this depends on language
            // ids not matching the menu's resource ids.
            GettingTranslation(menuItem.getItemId());
            sharedpreferences = getActivity().getApplicationContext().getSharedPreferences(
                    "MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putInt("langId", menuItem.getItemId());
            // commit() writes synchronously, so the new id is saved before the method returns.
            editor.commit();
            return true;
        }

    }

    /**
     * Rejects null, empty text and the word "null" in any case; for example, "NULL" gives false,
     * but " " gives true because whitespace is not trimmed.
     */
    public boolean isStringValid(String item) {
        if (item == null) {
            return false;
        }
        if (item.length() <= 0) {
            return false;
        }
        if (item.toLowerCase().contentEquals("null")) {
            return false;
        }
        return true;
    }

    public void AuthenticateUser() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            String url = getString(R.string.API_HOST) + getString(R.string.API_TABKE_LANGUAGES);
            // The task gets only the URL, so the request has no body.
            new LanguageTask().execute(url);
        } else {
            Toast.makeText(getActivity(),
                    "Internet connection failed to load languages",
                    Toast.LENGTH_SHORT).show();

        }


    }

    public class LanguageTask extends AsyncTask<Object, Void, String> {

        @Override
        protected String doInBackground(Object... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {

            handleResponse(result);
        }

        @Override
        protected void onPreExecute() {
        }

        protected void handleResponse(String response) {
            try {
                // An empty reply after a network failure makes this throw; the catch prints it and
                // no languages are added.
                JSONObject body = new JSONObject(response);
                if (!Boolean.parseBoolean(body.getString("HasError"))) {
                    String dictionary = body.getString("EntityDictionary");
                    JSONArray entries = new JSONArray(dictionary);
                    if (entries.length() > 0) {
                        JSONObject value = null;
                        String languagesJson = entries.getJSONObject(0)
                                .getString("Value");

                        List<Languages> languages = Languages.ConvertToList(languagesJson);
                        // getActivity() is null if the fragment was detached before the reply
                        // arrived; the resulting exception is caught below.
                        langdao = new LanguageDAO(getActivity().getApplicationContext());
                        langdao.addAllLanguages(languages);
                        int i = 1;
                        for (Languages lang : languages) {
                            langSelection.add(Menu.NONE, lang.getL_id(), Menu.NONE, lang.getL_language2());
                            i++;
                        }

                    }
                } else {
                    String Msg = body.getString("Msg");

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        protected String doRequest(Object... urls) {
            String url = (String) urls[0];
            // No body or credentials are set, so a bare POST is sent.
            HttpRequest request = new HttpRequest(url, getActivity());
            return request.send();
        }
    }

    public void hideKeyboard(View v) {
        // Any view attached to the window works, since only its window token is used.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(v.getWindowToken(),
                0);
    }


    public void GettingTranslation(int langId) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            String url = getString(R.string.API_HOST) + getString(R.string.API_TABKE_TRANSLATION);
            JSONObject passParams = new JSONObject();
            try {
                passParams.put("langId", langId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The task receives the URL and the body as two params, which doRequest reads in that
            // order.
            new TranslationTask().execute(url, passParams);
        } else {
            Toast.makeText(getActivity(),
                    "Internet connection failed to load translation",
                    Toast.LENGTH_SHORT).show();

        }
    }

    public class TranslationTask extends AsyncTask<Object, Void, String> {
        JSONObject requestBody = null;
        String url = null;
        String serviceName = null;
        ProgressDialog progressDialog = null;

        @Override
        protected String doInBackground(Object... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request starts; the dialog cannot be cancelled, so
            // it stays up until handleResponse dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected void handleResponse(String response) {
            // Dismissed before parsing, so the dialog closes even when the reply cannot be parsed.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                JSONObject body = new JSONObject(response);
                if (!Boolean.parseBoolean(body.getString("HasError"))) {
                    String dictionary = body.getString("EntityDictionary");
                    JSONArray entries = new JSONArray(dictionary);
                    if (entries.length() > 0) {
                        JSONObject value = null;
                        String translationsJson = entries.getJSONObject(0)
                                .getString("Value");

                        List<Translation> translations = Translation.ConvertToList(translationsJson);
                        transdao = new TranslationDAO(getActivity().getApplicationContext());
                        transdao.addAllTranslation(translations);
                        // The intent is read before finish(); relaunching it with SINGLE_TOP and
                        // NEW_TASK rebuilds the activity after the translations have been stored.
                        Intent intent = getActivity().getIntent();
                        getActivity().finish();
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }
                } else {
                    String Msg = body.getString("Msg");

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        protected String doRequest(Object... params) {
            String requestUrl = (String) params[0];
            JSONObject body = (JSONObject) params[1];
            // Uses the body-only constructor: the language id is posted as JSON, and no credential
            // headers are sent.
            HttpRequest request = new HttpRequest(requestUrl, body, getActivity());
            return request.send();
        }
    }

}
