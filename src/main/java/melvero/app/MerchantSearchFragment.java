/*
 * Builds a merchant search screen with two autocomplete text fields fed from locally stored
 * merchants, a category spinner, a search button, country shortcut buttons and links that open
 * external web pages. Categories come from a local database when a stored flag says they were
 * fetched before. Otherwise they come from a background HTTP request whose reply fills both the
 * spinner and the database. A search writes the name, category and location into the "MyPrefs"
 * preferences and asks MainActivity to open another page, and onResume blanks those keys again.
 * Page text passes through translate, so the translation map must be loaded before any setup that
 * shows text.
 */
package melvero.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import melvero.app.helper.AppUtils;
import melvero.app.helper.CategoryDbHelper;
import melvero.app.helper.HttpRequest;
import melvero.app.ui.LanguageFragment;
import melvero.common.entity.BusinessCategory;
import melvero.common.entity.Merchant;
import melvero.dataaccess.implementation.MerchantDAO;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are filled in onCreateView, and translate, the spinner listener and onClick all read
 * fields that stay null until that method has run.
 */
public class MerchantSearchFragment extends LanguageFragment {

    /**
     * Both fields get suggestion adapters built from the same merchant list, with one entry per
     * merchant, so duplicates and order follow the DAO's result.
     */
    AutoCompleteTextView businessNameInput, locationInput;
    /**
     * Holds the text of the current spinner choice. It is null until the first selection and is
     * read by onClick for every search.
     */
    String selectedCategory;
    BusinessCategory selectedBusinessCategory;
    Spinner categorySpinner;
    public CategoryDbHelper categoryDbHelper;

    /**
     * Copy of the "flag" preference, taken once in onCreateView. It decides whether spinner items
     * are read as plain strings or cast to BusinessCategory.
     */
    boolean categoriesLoaded;
    /**
     * appPrefs ("MyPref") holds only the category flag, while sharedPrefs ("MyPrefs") holds langId
     * and the search keys; the two names point to separate preference files.
     */
    SharedPreferences appPrefs;
    SharedPreferences sharedPrefs;
    /**
     * Page strings keyed by their English text, loaded for this page's id from TranslationDAO.
     */
    HashMap<String, String> translations;
    LocationManager locationManager;
    Location gpsLocation = null;
    Location networkLocation = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Panning keeps a focused input visible above the soft keyboard without resizing the
        // layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        final View view = inflater.inflate(R.layout.fragment_merchants_search, null);

        // The views passed to setTouchNClick are the ones whose ids onClick checks.
        setTouchNClick(view.findViewById(R.id.imgfb));
        setTouchNClick(view.findViewById(R.id.facebook));
        setTouchNClick(view.findViewById(R.id.tw));
        setTouchNClick(view.findViewById(R.id.social));
        setTouchNClick(view.findViewById(R.id.img));
        setTouchNClick(view.findViewById(R.id.btnSearch));
        setTouchNClick(view.findViewById(R.id.youtube));
        setTouchNClick(view.findViewById(R.id.btnpakistan));
        setTouchNClick(view.findViewById(R.id.btngermany));
        setTouchNClick(view.findViewById(R.id.btnslovenia));
        setTouchNClick(view.findViewById(R.id.btnsveden));
        setTouchNClick(view.findViewById(R.id.btnbrazil));


        TranslationDAO translationDAO = new TranslationDAO(getActivity());
        // Must run before checkLocationServices and every translate call below, because translate
        // reads this map.
        translations = translationDAO.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.MerchantSearch_pageId));
        checkLocationServices();

        // Created before the spinner setup at the end of this method, because loadCategoriesFromDb
        // and handleResponse both use it.
        categoryDbHelper = new CategoryDbHelper(getActivity().getApplicationContext());
        appPrefs = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        sharedPrefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        TextView titleView=(TextView)view.findViewById(R.id.textview1);
        titleView.setText(translate("LEOcoin Merchants are everywhere"));
        Typeface titleFont = Typeface.createFromAsset(getResources().getAssets(), "REFSAN.TTF");
        titleView.setTypeface(titleFont);

        ((Button)view.findViewById(R.id.btnpakistan)).setText(translate("Pakistan"));
        ((Button)view.findViewById(R.id.btngermany)).setText(translate("Germany"));
        ((Button)view.findViewById(R.id.btnslovenia)).setText(translate("Slovenia"));
        ((Button)view.findViewById(R.id.btnsveden)).setText(translate("Sweden"));
        ((Button)view.findViewById(R.id.btnbrazil)).setText(translate("Brazil"));

        businessNameInput = (AutoCompleteTextView) view.findViewById(R.id.txtBusinessName);
        businessNameInput.setHint(translate("Name"));
        // When the field loses focus, the inherited hideKeyboard closes the keyboard; the location
        // field below does the same.
        businessNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        MerchantDAO merchantDAO = new MerchantDAO(getActivity().getApplicationContext());
        int versionNumber = merchantDAO.getVersionNumber();
        System.out.println("version" + versionNumber);


        List<Merchant> merchants = merchantDAO.getAllMerchants();
        System.out.println("Size ist time data is" + merchants.size());

        // The two arrays stay index-aligned with the merchant list. With 3 merchants both have
        // length 3, and entry i of each comes from merchant i.
        String[] locations = new String[merchants.size()];
        String[] businessNames = new String[merchants.size()];
        int i = 0;
        for (Merchant me : merchants) {
            locations[i] = me.getLocation();
            businessNames[i] = me.getBusinessName();
            i++;
        }
        // Arrays.asList wraps the array as a fixed-size list, which the adapter filters to produce
        // suggestions.
        List<String> loclist = Arrays.asList(locations);
        ArrayAdapter<String> autoLocationAdapter = new ArrayAdapter(getActivity().getApplicationContext(), R.layout.autocomplete_item, R.id.autocomplete_text, loclist);
        locationInput = (AutoCompleteTextView) view.findViewById(R.id.txtBusinesslocation);
        locationInput.setHint(translate("Location"));
        locationInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
        locationInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME "Done" action closes the suggestion list and the keyboard.
                // True is returned for every action, so the default editor handling never runs for
                // this field.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    locationInput.dismissDropDown();
                    hideKeyboard(v);
                }
                return true;

            }
        });


        locationInput.setAdapter(autoLocationAdapter);

        List<String> nameslist = Arrays.asList(businessNames);
        ArrayAdapter<String> autoBusinessNameAdapter = new ArrayAdapter(getActivity().getApplicationContext(), R.layout.autocomplete_item, R.id.autocomplete_text, nameslist);


        businessNameInput.setAdapter(autoBusinessNameAdapter);

        Button searchButton = (Button) view.findViewById(R.id.btnSearch);
        searchButton.setText(translate("Search"));

        // Read once here. A later write by fetchCategoriesFromServer does not update this field
        // for the current view.
        categoriesLoaded = appPrefs.getBoolean("flag", false);
        categorySpinner = (Spinner) view.findViewById(R.id.categorySpinner);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // In this branch the items are whatever the installed adapter holds, so toString()
                // is used instead of a cast. Each selection reloads all merchants and replaces
                // both suggestion adapters, and the list is not filtered by the selected category.
                if (categoriesLoaded) {
                    selectedCategory = categorySpinner.getSelectedItem().toString();

                    MerchantDAO merchantDAO = new MerchantDAO(getActivity().getApplicationContext());

                    List<Merchant> merchants = merchantDAO.getAllMerchants();
                    String[] locations = new String[merchants.size()];
                    String[] businessNames = new String[merchants.size()];
                    int i = 0;
                    for (Merchant me : merchants) {
                        locations[i] = me.getLocation();
                        businessNames[i] = me.getBusinessName();
                        i++;
                    }
                    List<String> loclist = Arrays.asList(locations);
                    ArrayAdapter<String> autoLocationAdapter = new ArrayAdapter(getActivity().getApplicationContext(), R.layout.autocomplete_item, R.id.autocomplete_text, loclist);
                    locationInput.setHint(translate("Location"));
                    locationInput.setAdapter(autoLocationAdapter);
                    List<String> nameslist = Arrays.asList(businessNames);
                    ArrayAdapter<String> autoBusinessNameAdapter = new ArrayAdapter(getActivity().getApplicationContext(), R.layout.autocomplete_item, R.id.autocomplete_text, nameslist);
                    businessNameInput.setAdapter(autoBusinessNameAdapter);


                }
                else {

                    // Without the flag, only handleResponse fills the spinner, and it uses
                    // BusinessCategory objects, so this cast matches that adapter. The name is
                    // taken from the category itself, not from its string form.
                    selectedBusinessCategory = (BusinessCategory) categorySpinner.getSelectedItem();
                    selectedCategory = selectedBusinessCategory.getBusinessCategory_Name();

                }


            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Categories are cached locally once fetched; fall back to the server when the cache is empty
        if (categoriesLoaded) {
            // A return of 0 means the cached table was empty, so the server is asked instead.
            int count = loadCategoriesFromDb();
            if (count == 0) {
                fetchCategoriesFromServer();
            }
        }else {
            fetchCategoriesFromServer();

        }

        return view;
    }

    /**
     * Shows a prompt only when both the GPS and network providers are off; with either one on it
     * does nothing. It checks provider settings only and does not read a location.
     */
    public void checkLocationServices() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(translate("Please enable the GPS Service"));
            builder.setMessage(translate("Do you want to enable?"));
            builder.setPositiveButton(translate("Yes"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Show location settings when the user acknowledges the alert dialog
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Opens the system location settings screen. The No button passes a null
                    // listener, so it only closes the dialog.
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(translate("No"), null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Fills the spinner from the cached rows and returns how many were loaded, which the caller
     * uses to decide on a server fetch. Each row's "list" column is trimmed and loses any "[": a
     * stored "[Food" becomes "Food" and " Travel" becomes "Travel". The adapter holds plain
     * strings, which the spinner listener reads through toString().
     */
    public int loadCategoriesFromDb() {

        List<String> categories = new ArrayList<String>();
        String listValue = null;
        String category = null;
        Cursor categoriesCursor = this.categoryDbHelper.getCategories();
        try {
            // On an empty cursor getCount() is 0, so the loop body never runs, the spinner gets an
            // empty adapter and 0 is returned.
            categoriesCursor.moveToFirst();
            for (int i = 0; i < categoriesCursor.getCount(); i++) {
                listValue = categoriesCursor.getString(categoriesCursor.getColumnIndex("list"));
                category = listValue.trim().replace("[","");
                categories.add(category);
                categoriesCursor.moveToNext();
            }
        } finally {
            // Closed in finally so the cursor is released even if a row read throws.
            categoriesCursor.close();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter(getActivity().getBaseContext(),  android.R.layout.simple_spinner_item, categories.toArray());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);
        return categories.size();
    }

    /**
     * Writes the flag true as soon as the network check passes and before any reply arrives, so
     * the next onCreateView tries the database first. The request body is a JSON object holding
     * the stored langId, which defaults to 1. Without a network, only a toast is shown and the
     * spinner keeps its current adapter.
     */
    public void fetchCategoriesFromServer() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            SharedPreferences.Editor editor = appPrefs.edit();
            editor.putBoolean("flag", true);
            editor.commit();
            // The endpoint is the two string resources joined with no separator.
            final String url = getString(R.string.demo_Server) + getString(R.string.appkey);
            sharedPrefs = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            Integer langId = sharedPrefs.getInt("langId", 1);
            JSONObject obj = new JSONObject();
            try {
                obj.put("langId", langId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The order of these two arguments must match the casts in doRequest: the URL string
            // first, then the JSON body.
            new CategoryLoadTask().execute(url, obj);
        }else {
            Toast.makeText(getActivity(), translate("Internet connection failed to load business category"), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the category request off the UI thread and applies the reply on the UI thread. Each
     * instance serves one execute call, as AsyncTask requires.
     */
    public class CategoryLoadTask extends AsyncTask<Object, Void, String> {
        JSONObject response = null;
        String entityValue = null;
        String message = null;

        protected void onPreExecute() {
        }

        /**
         * Runs on the background thread through doInBackground. params[0] must be a String and
         * params[1] a JSONObject, or the cast throws.
         */
        protected String doRequest(Object... params) {

            String url = (String) params[0];
            JSONObject jsonObject = (JSONObject) params[1];
            HttpRequest request = new HttpRequest(url, jsonObject, getActivity());
            return request.send();

        }

        /**
         * This runs on the UI thread through onPostExecute. HasError is parsed as a boolean
         * string, and anything other than "true" counts as success. Only the first element of the
         * EntityDictionary array is used, through its "Value" field. An error reply shows its
         * message. Any exception, including a null result, is printed and shown as a failed load
         * while the fragment is attached, and leaves the spinner's current adapter in place.
         */
        protected void handleResponse(String result) {

            JSONObject response = null;
            String entityValue = null;

            String message = null;

            try {
                response = new JSONObject(result);
                if (!Boolean.parseBoolean(response.getString("HasError"))) {
                    entityValue = response.getString("EntityDictionary");
                    // EntityDictionary is read as a string and parsed again as a JSON array. An
                    // empty array leaves both the spinner and the cache untouched.
                    JSONArray categoryJsonArray = new JSONArray(entityValue);
                    if (categoryJsonArray.length() > 0) {
                        JSONObject categorySchema = categoryJsonArray.getJSONObject(0);
                        String value = categorySchema.getString("Value");
                        // The first entry's Value is itself parsed into categories by
                        // BusinessCategory.
                        List<BusinessCategory> categoryList = BusinessCategory.ConvertJSONObjectToList(value);
                        ArrayAdapter<String> adapter = new ArrayAdapter(getActivity().getBaseContext(),  android.R.layout.simple_spinner_item, categoryList.toArray());
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // This adapter holds BusinessCategory objects, which the spinner listener
                        // casts when the flag was not set at creation.
                        categorySpinner.setAdapter(adapter);
                        // Split the list's string form into one entry per category for the local cache
                        List<String> categoryEntries = Arrays.asList(categoryList.toString().split(","));
                        int insertedCount = 0;
                        for (String entry : categoryEntries) {
                            // If the list's string form is "[Food, Travel, Shops]", splitting on
                            // commas gives "[Food", " Travel" and " Shops]". Removing "]" stores
                            // "[Food", " Travel" and " Shops", and loadCategoriesFromDb later
                            // trims these and drops "[" to get the plain names back. A name that
                            // itself contains a comma is split into two entries.
                            String categoryName = entry.replace("]", "");
                            boolean isInsert = categoryDbHelper.insertCategory(categoryName);
                            if (isInsert){
                                try {
                                    System.out.println("++++++++++++++++++++insert+++++++++++++++++++++");
                                    insertedCount++;
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    // When HasError is true, the server's Msg text is shown as it is, without
                    // translate.
                    message = response.getString("Msg");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e){
                e.printStackTrace();
                // The check avoids a toast on a detached fragment, since the reply can arrive
                // after the view is gone.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), translate("Internet connection failed to load business category"), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }
        @Override
        protected String doInBackground(Object... params) {
            return doRequest(params);
        }
    }

    /**
     * Calls LanguageFragment's handler first, then compares the view id against each button in
     * turn. Every search path commits its values before openPage, so they are stored in "MyPrefs"
     * by the time the page changes.
     */
    public void onClick(View v){
        super.onClick(v);
        if (v.getId() == R.id.btnSearch) {
            sharedPrefs = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editors = sharedPrefs.edit();
            editors.putString("businessnamesearch", businessNameInput.getText().toString());
            // A selection equal to "Category" is saved as an empty string, and any other value is
            // saved unchanged. A null value removes the key, as SharedPreferences documents for
            // putString.
            editors.putString("businesscategorysearch", "Category".equals(selectedCategory) ? "" : selectedCategory );
            editors.putString("locationsearch", locationInput.getText().toString());
            // Stored as a fixed English string, not passed through translate.
            editors.putString("Norecordsfound", "No records found");

            // Reset before the page change. The country buttons below leave this static field and
            // "Norecordsfound" as they are.
            MainActivity.myListingShown = false;

            editors.commit();
            ((MainActivity)getActivity()).openPage(-6);

        }
        if (v.getId() == R.id.facebook) {

            // Each link button opens its fixed address with an ACTION_VIEW intent, handled by
            // whatever app accepts that URI.
            Uri uriUrl = Uri.parse("https://twitter.com/SampleExchange");
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            startActivity(launchBrowser);
        }
        if (v.getId() == R.id.tw) {

            Uri uriUrl = Uri.parse("https://www.reddit.com/r/SampleExchange/");
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            startActivity(launchBrowser);
        }
           if (v.getId() == R.id.imgfb) {

            Uri uriUrl = Uri.parse("https://www.facebook.com/SampleExchange");
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            startActivity(launchBrowser);
        }
        if (v.getId() == R.id.img) {

            Uri uriUrl = Uri.parse("http://sampleexchange.example/");
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            startActivity(launchBrowser);
        }


        if (v.getId() == R.id.social) {

            Uri uriUrl = Uri.parse("https://plus.google.com/100000000000000000000");
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            startActivity(launchBrowser);
        }

        if (v.getId() == R.id.youtube) {

            Uri uriUrl = Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000");
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            startActivity(launchBrowser);
        }
        // Country buttons use the typed name and the raw spinner choice, and store the English
        // country name as the location even though the button label is translated. Unlike the
        // search button, they do not map "Category" to an empty string.
        if (v.getId() == R.id.btnpakistan) {

            sharedPrefs = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editors = sharedPrefs.edit();
            editors.putString("businessnamesearch",businessNameInput.getText().toString() );
            editors.putString("businesscategorysearch", selectedCategory);
            editors.putString("locationsearch", "Pakistan");
            editors.commit();
            ((MainActivity)getActivity()).openPage(-6);
        }

        if (v.getId() == R.id.btngermany) {

            sharedPrefs = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editors = sharedPrefs.edit();
            editors.putString("businessnamesearch", businessNameInput.getText().toString());
            editors.putString("businesscategorysearch", selectedCategory);
            editors.putString("locationsearch", "Germany");
            editors.commit();
            ((MainActivity) getActivity()).openPage(-6);

        }
           if (v.getId() == R.id.btnslovenia) {

            sharedPrefs = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editors = sharedPrefs.edit();
            editors.putString("businessnamesearch", businessNameInput.getText().toString());
            editors.putString("businesscategorysearch", selectedCategory);
            editors.putString("locationsearch", "Slovenia");
            editors.commit();
            ((MainActivity) getActivity()).openPage(-6);

        }
        if (v.getId() == R.id.btnsveden) {

            sharedPrefs = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editors = sharedPrefs.edit();
            editors.putString("businessnamesearch", businessNameInput.getText().toString());
            editors.putString("businesscategorysearch", selectedCategory);
            editors.putString("locationsearch", "Sweden");
            editors.commit();
            ((MainActivity) getActivity()).openPage(-6);

        }

        if (v.getId() == R.id.btnbrazil) {

            sharedPrefs = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editors = sharedPrefs.edit();
            editors.putString("businessnamesearch", businessNameInput.getText().toString());
            editors.putString("businesscategorysearch", selectedCategory);
            editors.putString("locationsearch", "Brazil");
            editors.commit();
            ((MainActivity) getActivity()).openPage(-6);

        }
    }

    /**
     * Looks up the English text in the page map and falls back to the text itself: with no entry,
     * translate("Search") returns "Search". Throws if called before onCreateView loads the map.
     */
    public String translate(String s){
        if (translations.containsKey(s)){
            return translations.get(s);
        }
        return s;
    }
    /**
     * Blanks the three search keys on each resume, so criteria saved by the last search do not
     * stay stored once this fragment is shown again. sharedPrefs is assigned in onCreateView,
     * which runs before onResume, so the null check matters only if that assignment never
     * happened.
     */
    public void onResume(){
        super.onResume();

        if (sharedPrefs != null) {
            SharedPreferences.Editor editors = sharedPrefs.edit();
            editors.putString("businessnamesearch", "");
            editors.putString("businesscategorysearch", "");
            editors.putString("locationsearch", "");
            editors.commit();
        }

    }

}
