/*
 * Shows a merchant's business profile and sends edits back to the server as JSON. onCreateView
 * translates the labels, wires up the fields, then calls loadProfile and setupSpinners. The
 * profile, categories, currencies and states each load in their own AsyncTask and meet through
 * shared fields such as categoryId, currencyId, merchantStateId and currencyJson. Each list
 * preselects the merchant's saved value from whatever those fields hold when it arrives. The map
 * pin lives in pinLatitude and pinLongitude, which are set by initMap, map taps and location fixes
 * and read on update. A gallery pick is cropped into a file on external storage, then scaled,
 * Base64-encoded and uploaded separately from the profile update.
 */
package melvero.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import melvero.app.ui.LanguageFragment;
import melvero.common.entity.BusinessCategory;
import melvero.common.entity.Currencies;
import melvero.common.entity.Languages;
import melvero.common.entity.Merchant;
import melvero.common.entity.States;
import melvero.app.helper.AppUtils;
import melvero.app.helper.Base64Encoder;
import melvero.app.helper.HttpRequest;
import melvero.app.helper.ImageUtils;
import melvero.dataaccess.helper.CountryList;
import melvero.dataaccess.implementation.LanguageDAO;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Implements LocationListener so locateUser can register this fragment for network fixes, and
 * OnMapLoadedCallback, which initMap registers and whose callback does nothing.
 */
public class MerchantProfileFragment extends LanguageFragment implements  LocationListener , BaiduMap.OnMapLoadedCallback {
    /**
     * One dialog field is shared by the update click and by the load and upload tasks. Each
     * creator replaces whatever was stored here, and LoadCategoriesTask and UpdateProfileTask
     * dismiss whichever dialog is current when their responses arrive.
     */
    ProgressDialog progressDialog = null;

    /**
     * Set by the category spinner listener attached in showMerchant. onClick reads it on update
     * and rejects ids 0 and -1.
     */
    BusinessCategory selectedCategory;
    List<States> states;
    Currencies selectedCurrency;
    /**
     * The profile's saved currency id. LoadCurrenciesTask turns it into a name through
     * currencyJson to preselect the spinner row.
     */
    int currencyId;
    /**
     * The profile's saved state id. After a country selection loads the states list,
     * LoadStatesTask selects the row with this id.
     */
    long merchantStateId ;
    /**
     * Base64 text of the cropped photo's JPEG bytes. UploadImageTask sends it, and onClick copies
     * it onto the Merchant it builds.
     */
    String imageString;
    byte[] imageBytes;
    LocationManager locationManager;
    String categoryName;
    String currencyIdText;

    /**
     * onActivityResult reads the picked or chosen image only while this is 0, and sets it back to
     * 0 when a crop result arrives.
     */
    public int uploadFlag=0;
    int imageSelected = 0;
    /**
     * Filled from the loaded profile and copied onto the Merchant built on update. It stays 0
     * until LoadMerchantTask succeeds.
     */
    long merchantId = 0;
    /**
     * The profile's category id, kept so that LoadCategoriesTask can look up the category's name
     * and preselect it by text.
     */
    int categoryId = 0;
    String subAdminArea;
    String adminArea;
    String subLocality;
    String addressLine;
    String geoCountryName;
    String countryName;
    String stateName;
    String selectedCountryName;
    String currencyJson;
    String categoryJson;
    States selectedState;
    String merchantCountryName;
    /**
     * The numeric code CountryList gives for the selected country. It is sent as CountryID.
     */
    long countryId;
    long selectedStateId;
    /**
     * Geocoded coordinates of the chosen country or state, written by the spinner listeners in
     * setupSpinners.
     */
    public double latitude;
    public double longitude;
    ArrayAdapter<CharSequence> countryAdapter;
    /**
     * Request code for the gallery chooser started in showImageChooser. The crop activity started
     * in cropImage uses 4 instead.
     */
    private final int chooserRequestCode = 2;
    private int pickRequestCode = 699;
    /**
     * Label texts for this page, keyed by their English strings. translate falls back to the key
     * when an entry is missing.
     */
    HashMap<String, String> translations ;

    ImageView photoView;
    EditText emailField, nameField, mobileField, descriptionField, addressField, facebookField, twitterField, linkedinField;
    /**
     * pinLatitude and pinLongitude hold the marker position that onClick reads. The initial pair
     * holds the profile's stored position, which initMap shifts before placing the pin. All four
     * are boxed and stay null until showMerchant and initMap have run.
     */
    Double pinLatitude, pinLongitude,initialLatitude,initialLongitude;
    TextView contactPersonView;
    Spinner categorySpinner, countrySpinner, stateSpinner, languageSpinner, currencySpinner;
    Languages selectedLanguage;

    LinearLayout updateButtonLayout, contentLayout, pendingApprovalLayout ;

    /**
     * Cached between locate taps. Once it is set, locateUser reuses it and queries no provider
     * again.
     */
    Location lastLocation;
    MapStatus mapStatus;
    /**
     * A single options object is reused for every marker placement: the first pin in initMap, a
     * map tap, or a location fix.
     */
    MarkerOptions markerOptions;
    MapView mapView = null;
    /**
     * Stays null until initMap runs, and initMap runs only after the profile has loaded.
     */
    private BaiduMap baiduMap;

    ImageView locateButton;
    SharedPreferences prefs;
    ScrollView scrollView;
    Bitmap selectedBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The Baidu map SDK has to be initialized before a layout containing a MapView is
        // inflated, so this call precedes the inflate below.
        SDKInitializer.initialize(getActivity().getApplicationContext());

        View view = inflater.inflate(R.layout.fragment_merchant_profile, null);

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        setTouchNClick(view.findViewById(R.id.updateButton));
        setTouchNClick(view.findViewById(R.id.photoView));

        mapView = (MapView) view.findViewById(R.id.mapView);

        // Runs before anything loads, so the location-settings prompt appears over the page as it
        // opens.
        checkLocationServices();
        // The translations must be loaded before the first translate call below, because translate
        // reads this map directly.
        translations = new TranslationDAO(getActivity()).getTranslationByPageId(getActivity().getResources().getInteger(R.integer.merchant_profile_page_id));

        TextView updateLabel = (TextView) view.findViewById(R.id.updateLabel);

        locateButton = (ImageView) view.findViewById(R.id.imgLocate);
        updateLabel.setText(translate("Update"));

        TextView pendingApprovalLabel = (TextView) view.findViewById(R.id.pendingApprovalLabel);
        pendingApprovalLabel.setText(translate("Pending Approval"));
        // This finds the same view id as updateButtonLayout, so disabling it in LoadMerchantTask
        // also disables the update button.
        pendingApprovalLayout = (LinearLayout) view.findViewById(R.id.updateButton);

        ((TextView) view.findViewById(R.id.labelEmail)).setText(translate("Business Email"));
        ((TextView) view.findViewById(R.id.labelName)).setText(translate("Business Name"));
        ((TextView) view.findViewById(R.id.labelMobile)).setText(translate("Business Mobile"));
        ((TextView) view.findViewById(R.id.labelCategory)).setText(translate("Business Category"));
        ((TextView) view.findViewById(R.id.labelDescription)).setText(translate("Business Description"));
        ((TextView) view.findViewById(R.id.labelCountry)).setText(translate("Country"));
        ((TextView) view.findViewById(R.id.labelState)).setText(translate("State"));
        ((TextView) view.findViewById(R.id.labelMapAddress)).setText(translate("Address for Map View"));
        ((TextView) view.findViewById(R.id.labelCurrency)).setText(translate("Currency"));
        ((TextView) view.findViewById(R.id.labelFacebook)).setText(translate("Facebook URL"));
        ((TextView) view.findViewById(R.id.labelTwitter)).setText(translate("Twitter URL"));
        ((TextView) view.findViewById(R.id.labelLinkedin)).setText(translate("LinkedIn URL"));

        photoView = (ImageView)view.findViewById(R.id.photoView);
        // The cast requires the layout's photo drawable to be a BitmapDrawable; any other drawable
        // type would throw here. The same radius argument of 200 is used again after an uploaded
        // image is downloaded.
        Bitmap bitmap = ((BitmapDrawable)photoView.getDrawable()).getBitmap();
        photoView.setImageBitmap(ImageUtils.getRoundedBitmap(bitmap, 200));

        contactPersonView = (TextView) view.findViewById(R.id.contactPerson);
        emailField = (EditText) view.findViewById(R.id.email);
        // Each text field hides the soft keyboard when it loses focus. The same listener is
        // repeated for every field below.
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });
        nameField = (EditText) view.findViewById(R.id.name);
        nameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });
        mobileField = (EditText) view.findViewById(R.id.number);
        mobileField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });
        descriptionField = (EditText) view.findViewById(R.id.description);
        descriptionField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });
        addressField = (EditText) view.findViewById(R.id.address);
        addressField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });

        facebookField = (EditText) view.findViewById(R.id.facebook);
        facebookField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });

        twitterField = (EditText) view.findViewById(R.id.twitter);
        twitterField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });

        linkedinField = (EditText) view.findViewById(R.id.linkedin);
        linkedinField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });

        updateButtonLayout = (LinearLayout) view.findViewById(R.id.updateButton);
        contentLayout = (LinearLayout) view.findViewById(R.id.content);

        categorySpinner = (Spinner) view.findViewById(R.id.category);
        countrySpinner = (Spinner) view.findViewById(R.id.country);
        // The user cannot change the country here. showMerchant selects it from the profile, and
        // that selection fires the country listener, which loads the states.
        countrySpinner.setEnabled(false);
        stateSpinner = (Spinner) view.findViewById(R.id.state);
        currencySpinner = (Spinner) view.findViewById(R.id.currency);

        TextView languageLabel = (TextView) view.findViewById(R.id.languageLabel);
        languageLabel.setText(translate("Preferred Language"));

        // loadProfile only starts an async task, and showMerchant runs in that task's
        // onPostExecute on the main thread after this method has returned. So the spinners,
        // adapters and language list that setupSpinners prepares already exist by then, even
        // though setupSpinners is called second.
        loadProfile();
        setupSpinners(view);

        return view;
    }

    /**
     * When neither the GPS nor the network provider is enabled, it offers to open the system
     * location settings. If either is on, it does nothing. Choosing No only closes the dialog.
     */
    public void checkLocationServices(){

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if ( locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ){

        }else{
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Please enable the GPS Service");
            alertDialog.setMessage("Do you want to enable");
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });

            alertDialog.setNegativeButton("No", null);
            alertDialog.create().show();
        }

    }
    /**
     * The update button validates the form, builds a JSON body from the fields and posts it with
     * UpdateProfileTask. The button stays disabled and the dialog stays open until
     * handleUpdateResponse or one of the early-return or catch paths restores them. A click on the
     * photo opens the image chooser.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.updateButton) {

            // validateInput also returns false when location is off, which is why the message
            // mentions GPS even though no field is marked in that case.
            if (!validateInput()) {
                Toast.makeText(getActivity(), translate("Please scroll above to see the highlighted fields or enable your GPS")  , Toast.LENGTH_LONG).show();
                return;
            }
            JSONObject json = new JSONObject();
            // When offline, only a toast is shown. The button and dialog are not touched because
            // neither has been changed yet.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                try {
                    updateButtonLayout.setEnabled(false);
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(translate("Updating Profile..."));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    Merchant merchant = new Merchant();
                    merchant.setMerchantId(merchantId);
                    merchant.setBusinessName(nameField.getText().toString());
                    merchant.setBusinessNumber(mobileField.getText().toString());
                    // The business number and the mobile number are both taken from the same
                    // field.
                    merchant.setMobileNumber(mobileField.getText().toString());
                    merchant.setBusinessCategoryId(selectedCategory.getBusinessCategory_ID());

                    // Ids 0 and -1 mean no real category was chosen. The early return closes the
                    // dialog and re-enables the button so the user can retry.
                    if (selectedCategory.getBusinessCategory_ID() == 0 || selectedCategory.getBusinessCategory_ID() == -1) {
                        Toast.makeText(getActivity(), translate("Please select appropriate Business Category")  , Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        updateButtonLayout.setEnabled(true);
                        return;
                    }

                    merchant.setBusinessDescription(descriptionField.getText().toString());
                    merchant.setContactEmail(emailField.getText().toString());
                    merchant.setLanguage(selectedLanguage.getL_id());

                    // Ids 0 and -1 are rejected here in the same way as the category check above.
                    if (selectedLanguage.getL_id() == 0 || selectedLanguage.getL_id()==-1) {
                        Toast.makeText(getActivity(), translate("Please select appropriate Language")  , Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        updateButtonLayout.setEnabled(true);
                        return;
                    }

                    merchant.setLatitude(pinLatitude);
                    merchant.setLongitude(pinLongitude);

                    // Reverse-geocodes the pin into address parts stored in fields. An IOException
                    // only logs, and the update continues with whatever those fields held before.
                    Geocoder geocoder = new Geocoder(getActivity().getApplicationContext(), Locale.getDefault());
                    try {
                        List<Address> addresses = geocoder.getFromLocation(pinLatitude, pinLongitude, 1);
                        if (addresses != null && addresses.size() > 0) {
                            addressLine = addresses.get(0).getAddressLine(0);
                            subAdminArea = addresses.get(0).getSubAdminArea();
                            adminArea = addresses.get(0).getAdminArea();
                            geoCountryName = addresses.get(0).getCountryName();
                            subLocality = addresses.get(0).getSubLocality();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        updateButtonLayout.setEnabled(true);
                    }

                    // CityName is the selected state's text and CountryName is the country
                    // spinner's text. Both are filled by the spinner listeners in setupSpinners.
                    merchant.setCityName(stateName);
                    merchant.setCountryName(countryName);
                    merchant.setStateID(selectedStateId);
                    merchant.setCountryID(countryId);
                    merchant.setGEOAddressLine(addressField.getText().toString());
                    // Throws if no currency has been picked yet (currencyIdText is null). The
                    // outer catch logs it, closes the dialog and re-enables the button.
                    merchant.setCurrencyID(Integer.parseInt(currencyIdText));
                    // The social links are set on the Merchant only when they are non-empty, but
                    // the JSON below sends all three even when they are empty strings.
                    if (!facebookField.getText().toString().equals("")) {
                        merchant.setFacebookURL(facebookField.getText().toString());
                    }
                    if (!linkedinField.getText().toString().equals("")) {
                        merchant.setLinkedinURL(linkedinField.getText().toString());
                    }
                    if (!twitterField.getText().toString().equals("")) {
                        merchant.setTwitterURL(twitterField.getText().toString());
                    }
                    merchant.setPicture_url(imageString);
                    // The token is null when none was saved, and it is passed to HttpRequest
                    // unchanged.
                    prefs = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    String token = prefs.getString("token",null);
                    String url = getString(R.string.profile_base_url) + getString(R.string.updateMerchantProfile);
                    try
                    {
                        json.put("BusinessName", nameField.getText().toString());
                        json.put("BusinessCategoryId", selectedCategory.getBusinessCategory_ID());
                        json.put("BusinessDescription", descriptionField.getText().toString());
                        json.put("MobileNumber", mobileField.getText().toString());
                        json.put("Email", emailField.getText().toString());

                        int langId = prefs.getInt("langId", 0);

                        // The pin is shown shifted by this offset; the stored position is sent without it
                        json.put("Latitude", pinLatitude - 0.00575);
                        json.put("Longitude", pinLongitude - 0.00668);
                        // The typed address goes out twice, as Location and as GEOAddressLine.
                        json.put("Location", addressField.getText().toString());
                        json.put("CityName", stateName);
                        json.put("CountryName", countryName);
                        json.put("GEOAddressLine", addressField.getText().toString());
                        json.put("Language", selectedLanguage.getL_id());

                        json.put("CountryID", countryId);
                        json.put("StateID", selectedStateId);

                        json.put("FacebookURL", facebookField.getText().toString());
                        json.put("TwitterURL", twitterField.getText().toString());
                        json.put("LinkedInURL", linkedinField.getText().toString());
                        json.put("CurrencyID", Integer.parseInt(currencyIdText));

                        // The request runs off the main thread. Its result handler re-enables the
                        // button and closes the dialog.
                        new UpdateProfileTask().execute(url, token, json);

                    }catch(JSONException e){
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    updateButtonLayout.setEnabled(true);
                }
            } else {
                Toast.makeText(getActivity(), translate("Internet connection failed to load Profile")  , Toast.LENGTH_SHORT).show();
            }
        }
        if (v.getId() == R.id.photoView) {
            showImageChooser();
        }


    }

    /**
     * Starts the category and currency downloads, fills the language spinner from the local
     * database and attaches listeners to the state and country spinners. The category and currency
     * spinners get their listeners later, in showMerchant, after the profile has arrived.
     */
    private void setupSpinners(View view) {

        loadBusinessCategories();

        loadCurrencies();

        languageSpinner = (Spinner) view.findViewById(R.id.language);
        languageSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedLanguage = (Languages) languageSpinner.getSelectedItem();
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

        // showMerchant selects a language by its position, so the list order must follow the ids
        // starting at 1. Id 1 maps to position 0, id 2 to position 1, and so on.
        LanguageDAO languageDAO = new LanguageDAO(getActivity());
        List languages = new ArrayList<String>();
        languages = languageDAO.getAllLanguages();
        ArrayAdapter<Object> languageAdapter = new ArrayAdapter<Object>(getActivity().getBaseContext(), android.R.layout.simple_spinner_item, languages.toArray());
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageAdapter);

        // Each state choice records the state's name and id for the update. It also geocodes
        // "country,state" into latitude and longitude. Any failure there, including having no
        // network, is only logged.
        stateSpinner = (Spinner) view.findViewById(R.id.state);
        stateSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    boolean selected = false;

                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedState = (States) stateSpinner.getSelectedItem();
                        try
                        {

                            Geocoder coder = new Geocoder(getActivity().getApplicationContext());
                            stateName = stateSpinner.getSelectedItem().toString();

                            selectedStateId = ((States)stateSpinner.getSelectedItem()).getID();

                            System.out.print("Stateee ID ::::::" + selectedStateId);

                            // For example, a country X with a state Y gives the query "X,Y", and
                            // only the first result is used.
                            List<Address> address = coder.getFromLocationName(countryName + "," + stateName ,1);
                            if(address.size() > 0){
                                int langId = prefs.getInt("langId", 0);
                                latitude = address.get(0).getLatitude();
                                longitude = address.get(0).getLongitude();
                            }


                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

        // The countries come from a resource array, and showMerchant selects the saved one by
        // exact text match against the same array.
        countrySpinner = (Spinner) view.findViewById(R.id.country);
        countryAdapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(), R.array.countries_array, android.R.layout.simple_spinner_item);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A spinner reports a selection once when its adapter is set. This flag skips the
            // states load for that first callback, so only later selections, such as the one
            // showMerchant makes, trigger loadStates.
            boolean initialSelection = true;

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(!initialSelection) {
                    Object item = parent.getItemAtPosition(position);

                    if (item != null) {
                        selectedCountryName = item.toString();
                        // The "Select Country" placeholder row never loads any states.
                        if (!selectedCountryName.equalsIgnoreCase("Select Country")) {
                            // CountryList maps the display name to a numeric code string. That
                            // code is used both as the states request id and as countryId.
                            int countryCode = Integer.parseInt(CountryList.getCountryCode(selectedCountryName));
                            loadStates(countryCode);
                        }
                    }
                }
                initialSelection = false;
                // This part runs on every callback, including the first one. It stores the country
                // name and id and geocodes the country. Failures are only logged.
                try
                {

                    Geocoder coder = new Geocoder(getActivity().getApplicationContext());
                    countryName = countrySpinner.getSelectedItem().toString();
                    countryId = Integer.parseInt(CountryList.getCountryCode(selectedCountryName));

                    List<Address> address = coder.getFromLocationName(countryName,1);
                    if(address.size() > 0){
                        latitude = address.get(0).getLatitude();
                        longitude = address.get(0).getLongitude();

                    }



                }catch(Exception e){
                    e.printStackTrace();
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Runs every check instead of stopping at the first failure, so all the bad fields are marked
     * at once. Location being off makes the result false but marks no field. Old errors are
     * cleared first so that fields fixed since the last try lose their marks.
     */
    private boolean validateInput() {

        boolean valid = true;

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            valid = true ;
        }  else{
            valid = false ;
        }

        emailField.setError(null);
        mobileField.setError(null);
        descriptionField.setError(null);

        // matches("") is true only for an empty string, so a value made only of spaces passes this
        // check.
        if (mobileField.getText().toString().matches("")) {
            mobileField.setError("Can not leave blank");
            valid =  false;
        }
        if (descriptionField.getText().toString().matches("")) {
            descriptionField.setError("Can not leave blank");
            valid =  false;
        }

        if (emailField.getText().toString().matches("")) {
            emailField.setError("Can not leave blank");
            valid =  false;
        }
        // This check runs even on a blank email. setError replaces any earlier message, so when
        // both checks fail the field shows this one.
        if (!AppUtils.isValidEmail(emailField.getText().toString())) {
            emailField.setError("Wrong email address");
            valid =  false;
        }
        return valid;
    }
    /**
     * Copies the loaded profile into the views, then selects the saved country, language and
     * category. It starts the photo download, sets up the map at the stored position and only then
     * attaches the currency and category listeners.
     */
    public void showMerchant(Merchant merchant) {
        contactPersonView.setText(merchant.getContactPerson());
        emailField.setText(merchant.getContactEmail());
        nameField.setText(merchant.getBusinessName());
        mobileField.setText(merchant.getBusinessNumber());
        descriptionField.setText(merchant.getBusinessDescription());
        addressField.setText(merchant.GEOAddressLine());
        facebookField.setText(merchant.getFacebookURL());
        twitterField.setText(merchant.getTwitterURL());
        linkedinField.setText(merchant.getLinkedinURL());

        merchantCountryName = merchant.getCountryName();

        String [] countries = getResources().getStringArray(R.array.countries_array);

        // The match is by exact text. If nothing matches, the spinner stays on its first row, and
        // the country listener loads no states for that row.
        for(int i=0;i<countries.length;i++){
            if(countries[i].equals(merchant.getCountryName())){
                countrySpinner.setSelection(i);
                break;
            }
        }

        // The country selection above leads to loadStates only on a later callback followed by a
        // network round trip, so setting this id here still happens before LoadStatesTask reads
        // it.
        merchantStateId = merchant.getStateID();


        System.out.print("Stateeee ID:" + merchantStateId);

        // Language id to position: for example, id 3 selects position 2.
        int selectedLangId = merchant.getLanguage() -1;
        languageSpinner.setSelection(selectedLangId);

        // Here the position is taken to equal the category id. LoadCategoriesTask, which may
        // finish before or after this, selects by name instead.
        int categoryId = (int) merchant.getBusinessCategoryId();
        this.categoryId = categoryId;
        categorySpinner.setSelection(categoryId);
        currencyId = merchant.getCurrencyID();
        System.out.print("Currencyyyyy" + currencyId);
        // The photo loads only when the profile has a non-empty picture URL. The loader is
        // initialized each time this path runs.
        if(merchant.getPictureURL().length()>0){
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

            // Shows a loading image while fetching and the default user image for an empty URI or
            // a failure. It rounds the image with a radius of 500 and caches it in memory and on
            // disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(500))
                    .showImageOnLoading(R.drawable.loading)
                    .showImageForEmptyUri(R.drawable.default_user_img)
                    .showImageOnFail(R.drawable.default_user_img)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            imageLoader.displayImage(merchant.getPictureURL(), photoView, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            photoView.setImageDrawable(getResources().getDrawable(R.drawable.default_user_img));
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    }
            );
            // The picture URL is cached in preferences under ImageURL, the same key the upload
            // result overwrites later.
            prefs= getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ImageURL",merchant.getPictureURL());
            editor.commit();
        }

        // The map can only be set up now, because the starting position comes from the profile.
        initialLatitude = merchant.getLatitude();
        initialLongitude = merchant.getLongitude();
        int langId = prefs.getInt("langId", 0);
        initMap();


        // Each currency choice stores its id as text, found by name in currencyJson. onClick and
        // handleUpdateResponse both parse this text later.
        currencySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    boolean selected = true;


                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Currencies currencies = new Currencies();
                        selectedCurrency = (Currencies) currencySpinner.getSelectedItem();
                        currencyIdText = String.valueOf(selectedCurrency.getCurrencyIDfromname(currencyJson,selectedCurrency.getCurrencyName()));
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );
        // Category choices are read from the spinner itself, so the list's order does not matter
        // here.
        categorySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    boolean selected = true;

                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        BusinessCategory business = new BusinessCategory();
                        selectedCategory = (BusinessCategory) categorySpinner.getSelectedItem();
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );
    }

    /**
     * Shows the map, lets it take drags inside the scroll view and hooks up the locate button and
     * tap-to-pin. It then places the first marker at the stored position plus the pin offset. The
     * camera, however, targets the unshifted stored position at zoom 15.
     */
    private void initMap() {
        mapView.setVisibility(View.VISIBLE);
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // While a finger is down, the scroll view is told not to intercept touches, so
                // panning the map does not scroll the page. Lifting the finger gives scrolling
                // back. Returning false still lets the map handle the event.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else
                    scrollView.requestDisallowInterceptTouchEvent(true);

                return false;
            }
        });



        baiduMap = mapView.getMap();

        locateButton.setVisibility(View.VISIBLE);
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locateUser();
            }
        });


        markerOptions = new MarkerOptions();

        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {

                // Clearing first keeps only one marker on the map. The pin takes the tapped point
                // exactly, and the update subtracts the offset from it as it does for every pin.
                baiduMap.clear();
                markerOptions.position(point);

                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.baidu_marker));

                baiduMap.addOverlay(markerOptions);
                mapStatus = new MapStatus.Builder().target(point).zoom(15).build();
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
                pinLatitude = point.latitude;
                pinLongitude = point.longitude;
            }

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }
        });

        baiduMap.setOnMapLoadedCallback(this);

        LatLng latLng = new LatLng(initialLatitude, initialLongitude);
        mapStatus = new MapStatus.Builder().target(latLng).zoom(15).build();
        markerOptions = new MarkerOptions();
        // For example, a stored position of 30.0, 120.0 gives a pin at 30.00575, 120.00668.
        // onClick later subtracts the same amounts and sends about 30.0, 120.0 back.
        pinLatitude = latLng.latitude+0.00575;
        pinLongitude = latLng.longitude+0.00668;
        baiduMap.clear();
        markerOptions.position(new LatLng(pinLatitude, pinLongitude));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.baidu_marker));
        baiduMap.addOverlay(markerOptions);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        baiduMap.setMyLocationEnabled(true);
    }

    /**
     * Offers a gallery pick or cancel. A pick starts a chooser with chooserRequestCode, and its
     * result comes back to onActivityResult.
     */
    private void showImageChooser() {
        final CharSequence[] items = {"Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"), chooserRequestCode);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
    /**
     * Results that are not RESULT_OK are ignored. A chooser result sends the picked URI to
     * cropImage. The crop result, request code 4, reads the cropped file after a delay, then
     * scales, encodes, shows and uploads it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MainActivity.reloadOnResume = false;

        if (resultCode == Activity.RESULT_OK) {
            Uri selectedImage = null;
            if (requestCode == pickRequestCode && data != null) {
                imageSelected = 1;
                if(uploadFlag==0){
                    selectedImage = data.getData();
                }
            }
            if (requestCode == chooserRequestCode && data != null) {
                imageSelected = 1;
                if(uploadFlag==0){
                    Uri uri = data.getData();
                    String image_path = getRealPathFromUri(uri);
                    // Only the content URI is passed on to the crop activity.
                    cropImage(uri);
                }
            }
            // The data intent is not checked here, because the crop activity writes its output to
            // the file given in cropImage.
            if (requestCode == 4) {


                uploadFlag=0;

                // The file is decoded on the main thread 500 ms after the result arrives.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String path = Environment.getExternalStorageDirectory()+"/temporary_holder.jpg";

                            // decodeFile returns null when the file cannot be read. getWidth then
                            // throws, and the catch below only logs, so no upload happens.
                            selectedBitmap = BitmapFactory.decodeFile(path);
                            final int IMAGE_MAX_SIZE = 1024;

                            int originalWidth = selectedBitmap.getWidth();
                            int originalHeight = selectedBitmap.getHeight();
                            int resultWidth=0;
                            int resultHeight=0;
                            // The longer side becomes 1024 and the other side keeps the ratio with
                            // integer division. For example, 2000x1500 becomes 1024x768 and
                            // 600x800 becomes 768x1024. Smaller images are scaled up in the same
                            // way.
                            if (originalWidth > originalHeight) {
                                resultWidth = IMAGE_MAX_SIZE;
                                resultHeight = IMAGE_MAX_SIZE * originalHeight / originalWidth;
                            } else {
                                resultHeight = IMAGE_MAX_SIZE;
                                resultWidth = IMAGE_MAX_SIZE * originalWidth / originalHeight;
                            }

                            Bitmap outBitmap = Bitmap.createScaledBitmap(selectedBitmap, resultWidth, resultHeight, true);
                            final int pixels = 200;
                            ByteArrayOutputStream imageOutStream = new ByteArrayOutputStream();
                            // The uploaded JPEG is made from the decoded file at quality 80. The
                            // scaled copy is only shown in photoView.
                            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, imageOutStream);
                            imageBytes = imageOutStream.toByteArray();
                            imageString =Base64Encoder.encode(imageBytes);
                            Bitmap bitmap = new BitmapDrawable(getResources(), outBitmap).getBitmap();
                            photoView.setImageBitmap(ImageUtils.getRoundedBitmap(bitmap, pixels));


                            JSONObject json = new JSONObject();
                            try {
                                json.put("imageString",imageString);
                            }catch(JSONException e){
                                e.printStackTrace();
                            }
                            prefs = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                            String token = prefs.getString("token",null);
                            String url = getString(R.string.profile_base_url) + getString(R.string.uploadProfileImage);
                            // The image goes to its own endpoint, separate from the profile
                            // update, as soon as cropping finishes.
                            new UploadImageTask().execute(url, token, json);

                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                },500);

            }
        }
    }

    /**
     * Requests the profile with the saved token. Any exception while starting the task is
     * swallowed, and having no network shows only a toast.
     */
    public void loadProfile() {

        if (AppUtils.isNetworkAvailable(getActivity())) {
            try{
                prefs = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                String token = prefs.getString("token",null);
                String url = getString(R.string.profile_base_url) + getString(R.string.getMerchantProfile);
                new LoadMerchantTask().execute(url, token);
            }catch (Exception e){
            }

        } else {
            Toast.makeText(getActivity(), translate("Internet connection failed to load Profile")  , Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix after a locate tap moves the pin, and the updates stop there.
        locationManager.removeUpdates(this);
        updateLocation(location);
    }

    /**
     * Replaces the single marker with one at the fix and centres the map there at zoom 15. It
     * needs initMap to have run, because baiduMap and markerOptions are set there.
     */
    private void updateLocation(Location location){

        pinLatitude = location.getLatitude();
        pinLongitude = location.getLongitude();

        baiduMap.clear();
        markerOptions.position(new LatLng(pinLatitude, pinLongitude));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.baidu_marker));
        baiduMap.addOverlay(markerOptions);
        mapStatus = new MapStatus.Builder().target(new LatLng(pinLatitude, pinLongitude)).zoom(15).build();
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops updates a locate tap asked for when no fix came before the page closed.
        locationManager.removeUpdates(this);
    }


    /**
     * Fetches the profile with the saved token behind a non-cancelable dialog. This task never
     * dismisses that dialog itself; parseCategories dismisses whatever progressDialog holds when
     * it runs. On success it caches some profile values in preferences and calls showMerchant.
     * When the error flag is set, it disables the update view and asks MainActivity to open page
     * 19.
     */
    public class LoadMerchantTask extends AsyncTask<Object, Void, String> {

        JSONObject result = null;
        String tag = null;
        String message = null;

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(translate("Please Wait..."));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String requestMerchant(Object... param) {
            JSONObject jsonObject = null;
            String url = (String) param[0];
            String token = (String) param[1];

            // The request is sent with a null body object.
            return new HttpRequest(url, token, jsonObject, getActivity()).send();
        }

        protected void parseMerchant(String response) {

            try {
                System.out.println("JJSON is " + response);


                JSONObject json = new JSONObject(response);

                // HasError is a string read with Boolean.parseBoolean, so only "true" in any
                // letter case counts as an error. For example, "false", "1" or "yes" all count as
                // success.
                boolean hasErrors = Boolean.parseBoolean(json.getString("HasError"));

                if(!hasErrors) {
                    // EntityDictionary holds a JSON array as text, and the first entry's Value
                    // holds the merchant JSON. An empty array leaves the form unfilled without any
                    // message.
                    String entityValue = json.getString("EntityDictionary");

                    JSONArray entityArray = new JSONArray(entityValue);

                    if (entityArray.length() > 0) {
                        JSONObject entry = entityArray.getJSONObject(0);
                        String merchantJson = entry.getString("Value");

                        Merchant merchant = new Merchant();
                        System.out.print("---->" + merchantJson);
                        merchant = Merchant.ConvertJSONObjectToEntity(merchantJson);
                        merchantId = merchant.getMerchantId();
                        prefs = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("currencyId", merchant.getCurrencyID());
                        editor.putString("businessname",merchant.getBusinessName());
                        editor.putString("businessemail",merchant.getEmail());
                        editor.commit();
                        System.out.print("merchant dataaaa: "+merchant);
                        showMerchant(merchant);
                    }
                }else{
                    String message = json.getString("Msg");
                    pendingApprovalLayout.setEnabled(false);
                    ((MainActivity)getActivity()).openPage(19);
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        @Override
        protected void onPostExecute(String result) {
            parseMerchant(result);

        }

        @Override
        protected String doInBackground(Object... params) {
            return requestMerchant(params);
        }

    }

    /**
     * Posts the Base64 image JSON. On success the server's Msg is treated as the new image URL: it
     * is saved in preferences and downloaded into photoView.
     */
    class UploadImageTask extends AsyncTask<Object, Void, String> {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(translate("Uploading image...") );
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        /**
         * Parameters arrive in the order url, token, JSON, as passed from onActivityResult. The
         * request is built and sent inside the catch block, so it runs on every call, and the
         * server's response text is returned.
         */
        protected String uploadImage(Object... params) {
            JSONObject jsonData = (JSONObject) params[2];
            String token = (String) params[1];
            String url = (String) params[0];
            try {
                throw new Exception(jsonData.toString());
            } catch (Exception e) {
                HttpRequest request = new HttpRequest(url,token, jsonData, getActivity());
                return request.send();
            }
        }

        protected void handleUploadResponse(String response) {
            try {
                // Guarded because progressDialog is shared and may already be gone.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JSONObject res = new JSONObject(response);
                // Success is the inverse of HasError, read with the same parseBoolean rule as the
                // other tasks.
                boolean isSuccessful = !Boolean.parseBoolean(res.getString("HasError"));
                if(isSuccessful) {
                    String message = res.getString("Msg");
                    prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("ImageURL",message);
                    editor.commit();

                    Toast.makeText(getActivity(),translate("Image Upload Successfully"), Toast.LENGTH_SHORT).show();

                    new DownloadImageTask(photoView).execute(message);
                } else {
                    String message =  res.getString("Msg");
                    Toast.makeText(getActivity(), message  , Toast.LENGTH_SHORT).show();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The field is cleared whatever the outcome, so any later code that uses
                // progressDialog sees null until another dialog is created.
                progressDialog = null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            handleUploadResponse(response);
        }

        @Override
        protected String doInBackground(Object... params) {
            return uploadImage(params);
        }

    }

    /**
     * Sends the update JSON with the token. The response handler re-enables the button and closes
     * the dialog, then on success saves the chosen currency in preferences.
     */
    public class UpdateProfileTask extends AsyncTask<Object, Void, String> {

        JSONObject result = null;
        String tag = null;
        String message = null;

        protected void onPreExecute() {
        }

        protected String sendUpdate(Object... params) {

            String url = (String) params[0];
            String token = (String) params[1];
            JSONObject data = (JSONObject)params[2];

            HttpRequest request = new HttpRequest(url,token, data, getActivity());
            return request.send();
        }

        protected void handleUpdateResponse(String response) {
            updateButtonLayout.setEnabled(true);
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            try{

                JSONObject res = new JSONObject(response);
                boolean hasErrors = Boolean.parseBoolean(res.getString("HasError"));

                if(!hasErrors){
                    String message =  res.getString("Msg");

                    Toast.makeText(getActivity(), translate("Successfully updated record") , Toast.LENGTH_SHORT).show();
                    prefs=getActivity().getApplicationContext().getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor= prefs.edit();
                    editor.putInt("currencyId",Integer.parseInt(currencyIdText));
                    // Saves the currency name text before the first "-". For example, "ABC - Name"
                    // gives "ABC ". A name with no "-" makes substring throw before commit, and
                    // the catch only logs it.
                    editor.putString("currencyName",selectedCurrency.getCurrencyName().substring(0, selectedCurrency.getCurrencyName().indexOf("-")));
                    editor.commit();
                }else{
                    String message =  res.getString("Msg");
                    Toast.makeText(getActivity(), translate("Failed to update record") , Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        protected void onPostExecute(String result) {
            handleUpdateResponse(result);

        }

        @Override
        protected String doInBackground(Object... params) {
            return sendUpdate(params);
        }
    }
    /**
     * Unlike the other tasks, it takes its parameters as (json, url), in the order loadStates
     * passes them. It fills the state spinner and selects the saved state.
     */
    public class LoadStatesTask extends AsyncTask<Object, Void, String> {

        JSONObject result = null;
        String tag = null;
        String message = null;

        protected void onPreExecute() {

        }

        protected String requestStates(Object... params) {
            JSONObject jsonObject =(JSONObject) params[0];
            String url = (String) params[1];

            return new HttpRequest(url, jsonObject, getActivity()).send();
        }

        protected void parseStates(String response) {
            try {
                JSONObject json = new JSONObject(response);

                String message = json.getString("Msg");

                boolean hasErrors = Boolean.parseBoolean(json.getString("HasError"));

                if(!hasErrors) {
                    String entityValue = json.getString("EntityDictionary");

                    JSONArray entityArray = new JSONArray(entityValue);

                    if (entityArray.length() > 0) {
                        JSONObject entry = entityArray.getJSONObject(0);
                        String statesJson = entry.getString("Value");

                        states = new ArrayList<States>();
                        states = States.ConvertJSONObjectToList(statesJson);
                        ArrayAdapter<Object> stateAdapter = new ArrayAdapter<Object>(getActivity().getBaseContext(), android.R.layout.simple_spinner_item, states.toArray());

                        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        stateSpinner.setAdapter(stateAdapter);

                        // There is no break, so if ids repeat, the last matching row is selected.
                        // If nothing matches, the spinner keeps row 0, and the state listener
                        // records that row instead.
                        for (int index = 0; index < states.toArray().length; index++)
                        {
                            if (merchantStateId == states.get(index).getID()) {
                                stateSpinner.setSelection(index);
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        @Override
        protected void onPostExecute(String result) {
            parseStates(result);

        }

        @Override
        protected String doInBackground(Object... params) {
            return requestStates(params);
        }
    }



    /**
     * Loads every currency, puts a "Select Currency" row with id 0 at the top, then selects the
     * saved currency by name and stores its short name in preferences.
     */
    public class LoadCurrenciesTask extends AsyncTask<Object, Void, String> {
        JSONObject result = null;
        String tag = null;
        String message = null;
        protected void onPreExecute() {

        }
        protected String requestCurrencies(Object... params) {
            String url = (String) params[0];
            JSONObject jsonObject =(JSONObject) params[1];
            return new HttpRequest(url, jsonObject, getActivity()).send();
        }
        protected void parseCurrencies(String response) {
            try {
                JSONObject json = new JSONObject(response);
                boolean hasErrors = Boolean.parseBoolean(json.getString("HasError"));
                if(!hasErrors) {
                    String entityValue = json.getString("EntityDictionary");
                    JSONArray entityArray = new JSONArray(entityValue);
                    if (entityArray.length() > 0) {
                        JSONObject entry = entityArray.getJSONObject(0);
                        Currencies allCurrency = new Currencies();
                        currencyJson = entry.getString("Value");
                        System.out.print("Languagesssss " + currencyJson);

                        List currencies = new ArrayList<String>();
                        allCurrency.setCurrency_ID(0);
                        allCurrency.setCurrencyName("Select Currency");

                        currencies = Currencies.ConvertJSONObjectToList(currencyJson);
                        // The placeholder takes position 0, so every real currency appears one
                        // position lower than in the server list.
                        currencies.add(0,allCurrency);
                        System.out.print("Business Category Array" + currencies.toString());

                        ArrayAdapter<Object> currencyAdapter = new ArrayAdapter<Object>(getActivity(), android.R.layout.simple_spinner_item, currencies.toArray());
                        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        currencySpinner.setAdapter(currencyAdapter);

                        for (int index = 0; index < currencyAdapter.getCount(); index++)
                        {
                            // Names are compared after trimming, and the first equal row wins.
                            // This runs whenever the list arrives, so it uses whatever currencyId
                            // holds at that moment, which is 0 if the profile has not loaded yet.
                            String currencyName = allCurrency.getCurrencyNamefromID(currencyJson,currencyId);
                            if (currencyName.trim().equals(currencyAdapter.getItem(index).toString().trim())) {
                                currencySpinner.setSelection(index);
                                prefs= getActivity().getApplicationContext().getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("currencyName",currencyName.substring(0, currencyName.indexOf("-")));
                                editor.commit();
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        protected void onPostExecute(String result) {
            parseCurrencies(result);
        }
        @Override
        protected String doInBackground(Object... params) {
            return requestCurrencies(params);
        }
    }
    /**
     * Sends the saved langId, which defaults to 1 here when no preference exists, and the
     * categories come back in that language.
     */
    public void loadBusinessCategories(){
        if (AppUtils.isNetworkAvailable(getActivity())) {
            String url = getString(R.string.profile_base_url) +getString(R.string.getBusinessCategoriesByLang);
            prefs= getActivity().getApplicationContext().getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
            Integer langId = prefs.getInt("langId", 1);

            JSONObject json = new JSONObject();
            try
            {
                json.put("langId", langId);
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
            new LoadCategoriesTask().execute(url, json);
        }else{
            Toast.makeText(getActivity(), translate("Internet connection failed to load business category")  , Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Sends an empty JSON body, so the server's full currency list is returned.
     */
    public void loadCurrencies(){
        if (AppUtils.isNetworkAvailable(getActivity())) {
            String url = getString(R.string.profile_base_url) +getString(R.string.getAllCurrencies);
            prefs= getActivity().getApplicationContext().getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
            JSONObject json = new JSONObject();
            new LoadCurrenciesTask().execute(url, json);
        }else{
            Toast.makeText(getActivity(), translate("Internet connection failed to load business category")  , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * countryCode is the number CountryList gave for the selected country name.
     */
    public void loadStates(int countryCode){
        if (AppUtils.isNetworkAvailable(getActivity())) {
            String url = getString(R.string.profile_base_url) + getString(R.string.getStatesByCountry);
            JSONObject json = new JSONObject();
            try
            {
                json.put("countryId", countryCode);
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
            new LoadStatesTask().execute(json, url);
        }else{
            Toast.makeText(getActivity(), translate("Internet connection failed to load business category")  , Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Fills the category spinner from the server list and selects the saved category by the name
     * found for categoryId in categoryJson. Unlike the currency list, no placeholder row is added.
     */
    public class LoadCategoriesTask extends AsyncTask<Object, Void, String> {
        JSONObject result = null;
        String tag = null;
        String message = null;
        protected void onPreExecute() {

        }
        protected void parseCategories(String response) {
            // This closes whichever dialog is current, which is often the profile dialog that
            // LoadMerchantTask opened.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            try {
                JSONObject json = new JSONObject(response);
                boolean hasErrors = Boolean.parseBoolean(json.getString("HasError"));
                if(!hasErrors) {
                    String entityValue = json.getString("EntityDictionary");
                    JSONArray entityArray = new JSONArray(entityValue);
                    if (entityArray.length() > 0) {
                        JSONObject entry = entityArray.getJSONObject(0);
                        categoryJson = entry.getString("Value");
                        List categories = new ArrayList<String>();
                        categories = BusinessCategory.ConvertJSONObjectToList(categoryJson);
                        BusinessCategory allCategory = new BusinessCategory();

                        ArrayAdapter<Object> catAdapter = new ArrayAdapter<Object>(getActivity().getBaseContext(), android.R.layout.simple_spinner_item, categories.toArray());
                        catAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        categorySpinner.setAdapter(catAdapter);
                        categoryName = allCategory.getBcategoryNamefromID(categoryJson,categoryId);

                        for (int index = 0; index < catAdapter.getCount(); index++)
                        {
                            // Names are matched after trimming. If nothing matches, the spinner
                            // stays at position 0.
                            if (categoryName.trim().equals(catAdapter.getItem(index).toString().trim())) {
                                categorySpinner.setSelection(index);
                                break;
                            }
                        }

                    }

                } else{
                    String message =  json.getString("Msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        protected String requestCategories(Object... params) {
            String url = (String) params[0];
            JSONObject jsonObject =(JSONObject) params[1];
            return new HttpRequest(url, jsonObject, getActivity()).send();
        }
        @Override
        protected void onPostExecute(String result) {
            parseCategories(result);

        }
        @Override
        protected String doInBackground(Object... params) {
            return requestCategories(params);
        }
    }

    /**
     * Downloads a bitmap from a plain URL stream and puts it into the given view, then rounds
     * whatever photoView then shows.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;
        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }
        /**
         * Returns null when opening or decoding fails. The error is logged and the stream stays
         * open on that path.
         */
        protected Bitmap downloadBitmap(String... param) {
            String url = param[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void showBitmap(Bitmap result) {
            try {
                // Setting the raw bitmap first gives photoView a BitmapDrawable, which the next
                // line reads and rounds with the same radius used in onCreateView.
                imageView.setImageBitmap(result);
                Bitmap bitmap = ((BitmapDrawable)photoView.getDrawable()).getBitmap();
                photoView.setImageBitmap(ImageUtils.getRoundedBitmap(bitmap, 200));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params);
        }
    }

    /**
     * For example, a key with no entry, such as "Update", is returned unchanged, so untranslated
     * labels show in English.
     */
    public String translate(String value)
    {
        return translations.containsKey(value) ? translations.get(value) : value;
    }

    public String getRealPathFromUri(Uri contentUri) {
        // Asks the content resolver for the file-path column of the given media URI.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
        // The path is null when the provider gives no cursor, no data column or no row.
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        String path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return path;

    }

    /**
     * Asks the system crop activity for a 1:1 crop with an output size of 320x356. The result is
     * written to temporary_holder.jpg on external storage instead of being returned in the intent.
     * Request code 4 brings the result back to onActivityResult, which reads that file.
     */
    private void cropImage(Uri uri)
    {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(uri, "image/*");
            cropIntent.putExtra("crop", true);
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 320);
            cropIntent.putExtra("outputY", 356);
            cropIntent.putExtra("return-data", false);
            File file = new File(Environment.getExternalStorageDirectory(), "/temporary_holder.jpg");
            // The file is created ahead of time if it is missing. A failure to create it is only
            // logged.
            if (!file.exists())
            {
                try
                {
                    file.createNewFile();
                }
                catch (IOException e)
                {
                    Log.e("io", e.getMessage());
                }
            }
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file));
            startActivityForResult(cropIntent, 4);
        }
        catch (ActivityNotFoundException anfe) {
            Toast.makeText(getActivity(), "Whoops - your device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Looks for a position in this order: the cached lastLocation, then the network provider's
     * last-known fix, then GPS. If none is found, it registers this fragment for network updates,
     * whose first fix moves the pin, and tries the last-known fixes once more. A missing location
     * permission raises SecurityException, which is ignored.
     */
    private void locateUser(){
        try {
            LocationManager manager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (lastLocation == null) {
                lastLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (lastLocation == null) {
                lastLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (lastLocation == null) {
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                lastLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (lastLocation== null) {
                    lastLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }

            LocationListener locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    updateLocation(location);
                }
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }
                public void onProviderEnabled(String provider) {
                }
                public void onProviderDisabled(String provider) {
                }
            };
            // A fix found now moves the pin at once. Otherwise the pin waits for
            // onLocationChanged.
            if (lastLocation != null) updateLocation(lastLocation);
            // baiduMap is still null when the profile never loaded, so initMap never ran.
            if (baiduMap == null) {
                Toast.makeText(getActivity(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
            }
        }
        catch (SecurityException ignored) {

        }

    }


}
