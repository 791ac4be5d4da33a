/*
 * Drives a merchant sign-up screen. It builds a form with translated labels, a Baidu map where the
 * business location is pinned, and category, country and state spinners that are filled by
 * background HTTP tasks. It also handles picking a logo through the gallery and a crop activity,
 * and posts a signed JSON registration. The latitude and longitude fields are shared: map taps,
 * locateUser, applyLocation, applyCoordinates and the country spinner all write them, and
 * validateForm and submitRegistration read them. The same goes for phoneCode, which only a loaded
 * state list sets and which prefixes the submitted mobile number. onCreateView must load the
 * translation tables and bind the fields before setupForm and setupSpinners run, because both
 * translate text and attach listeners to those views.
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
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import melvero.app.helper.AppUtils;
import melvero.app.helper.Base64Encoder;
import melvero.app.helper.HttpRequest;
import melvero.app.helper.WorkaroundMapFragmentBaidu;
import melvero.app.ui.LanguageFragment;
import melvero.common.entity.BusinessCategory;
import melvero.common.entity.States;
import melvero.dataaccess.helper.CountryList;
import melvero.dataaccess.implementation.LanguageDAO;
import melvero.dataaccess.implementation.TranslationDAO;

import my.fragment.dailog.IAgreeMerchant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener so it can be passed to requestLocationUpdates, but its own callbacks
 * are empty. Positions come only from getLastKnownLocation in locateUser. The map-loaded callback
 * registered in onCreateView is empty as well.
 */
public class MerchantRegistrationFragment  extends LanguageFragment implements LocationListener,BaiduMap.OnMapLoadedCallback {

    /**
     * Created and shown in RegisterTask.onPreExecute and dismissed in onRegistered, so it is null
     * until the first submission.
     */
    ProgressDialog progressDialog = null;
    /**
     * Stays null until StateLoadTask parses a non-empty state list. It is then taken from the
     * response's Msg and prepended to the mobile number in submitRegistration.
     */
    String phoneCode;
    /**
     * Comma-joined address built by applyLocation and applyCoordinates. Null parts are rendered as
     * the text "null", and the state appears through its toString.
     */
    String fullAddress;
    private int pickRequestCode = 699;
    /**
     * Set to 1 when a gallery pick returns OK and back to 0 only when no crop activity can be
     * started. The logo button's toast chooses its message from this value.
     */
    int logoUploaded = 0;
    ArrayAdapter<CharSequence> countryAdapter;
    CheckBox noSponsorCheck;
    String addressLine;
    String county;
    String adminArea;
    /**
     * onActivityResult processes gallery picks only while this is 0, and the crop result sets it
     * back to 0.
     */
    public int cropStep = 0;
    /**
     * Assigned twice in onCreateView; the value left after creation is the Crop_img.jpg path under
     * cropDirectory.
     */
    protected String imagePath;
    String countryName;
    String subLocality;
    String selectedCountry;
    Spinner countrySpinner;
    Spinner stateSpinner;
    Spinner categorySpinner;
    EditText sponsorInput;
    EditText businessNameInput;
    EditText geoAddressInput;
    EditText userNameInput;
    EditText passwordInput;
    EditText confirmPasswordInput;
    EditText descriptionInput;
    EditText emailInput;
    EditText mobileInput;
    private final int selectFileRequestCode = 2;
    Button chooseFileButton;
    ImageButton logoButton;
    TextView fileLabel;
    /**
     * Empty until a crop result is decoded. submitRegistration sends it as BusinessLogo, and
     * onRegistered saves it to preferences.
     */
    String logoBase64 = "";
    byte[] logoBytes;
    /**
     * When true, submitRegistration replaces whatever is typed in the sponsor field with a fixed
     * sponsor name.
     */
    boolean useLeoSponsor = false;
    /**
     * Null until the state spinner reports a selection; submitRegistration then sends "0" as the
     * state ID.
     */
    States selectedState;
    /**
     * Starts as a default BusinessCategory. submitRegistration refuses to send while its ID is 0
     * or -1.
     */
    BusinessCategory selectedCategory = new BusinessCategory();
    TextView mobileLabel;
    CheckBox termsCheck;
    LocationManager locationManager;
    Location currentLocation = null;
    /**
     * Keyed by the English source text. translate returns the key itself when there is no entry,
     * so untranslated labels show in English.
     */
    HashMap<String, String> translations;
    HashMap<String, String> secondaryTranslations;
    /**
     * The coordinates that are validated and submitted. validateForm treats exactly 0 in either
     * one as no location chosen.
     */
    public double latitude;
    public double longitude;
    /**
     * The last pin drawn by applyLocation or applyCoordinates. These are written even when
     * geocoding fails, unlike latitude and longitude.
     */
    double pinLatitude;
    double pinLongitude;
    /**
     * Geocoded centre of the picked country or state, handed to applyCoordinates.
     */
    public double selectedLatitude;
    public double selectedLongitude;
    /**
     * Evaluated once, when the class is loaded, from the external storage root at that moment.
     */
    public static final String  cropDirectory = Environment.getExternalStorageDirectory().toString()+"/CropImage/";

    TextView sponsorLabel;
    String logoFileName = null;
    TelephonyManager telephonyManager;
    String deviceId;
    /**
     * Cached between calls. locateUser queries the providers only while this is null, so once it
     * is found every later call re-pins the same fix.
     */
    Location lastLocation;
    String currentCountry;
    SharedPreferences prefs;
    ScrollView scrollView;
    MapStatus mapStatus;

    /**
     * One shared options object that applyLocation and applyCoordinates reposition on each call.
     * Map taps build their own marker instead.
     */
    MarkerOptions markerOptions;
    private BaiduMap baiduMap;


    /**
     * The map SDK is initialized before the layout holding the map fragment is inflated, since
     * that fragment's map is fetched right after. Translations are loaded before the first
     * translate call. mobileInput, emailInput and noSponsorCheck are bound before setupForm
     * attaches listeners to them. setupForm runs before setupSpinners so that mobileLabel exists
     * by the time a state list arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SDKInitializer.initialize(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_merchant_registration, null);
        setTouchNClick(view.findViewById(R.id.next));
        // The child fragment with id map must be a WorkaroundMapFragmentBaidu, or this cast
        // throws.
        baiduMap = ((WorkaroundMapFragmentBaidu) getChildFragmentManager().findFragmentById(R.id.map)).getBaiduMap();

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        getChildFragmentManager().findFragmentById(R.id.map).getView().setVisibility(View.VISIBLE);
        baiduMap.setMyLocationEnabled(true);
        ((WorkaroundMapFragmentBaidu) getChildFragmentManager().findFragmentById(R.id.map)).setTouchCallback(new WorkaroundMapFragmentBaidu.TouchCallback() {
            @Override
            public void onMapTouch() {
                // Disallow ScrollView to intercept touch events.
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });
        markerOptions = new MarkerOptions();
        // A tap clears every overlay so only one pin remains. It writes the tapped point straight
        // into the submitted latitude and longitude, but it does not geocode, so countryName and
        // the address fields keep their earlier values.
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                baiduMap.clear();

                OverlayOptions marker = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.bluespin));


                latitude = latLng.latitude;
                longitude = latLng.longitude;

                baiduMap.addOverlay(marker);

                mapStatus = new MapStatus.Builder()
                        .target(latLng)
                        .zoom(15)
                        .build();
                //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
                //改变地图状态
                baiduMap.animateMapStatus(mMapStatusUpdate);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves POI taps unhandled here.
                return false;
            }
        });

        baiduMap.setOnMapLoadedCallback(this);
        // This status sets only the zoom, with no target, so the map zooms to level 15 around its
        // current centre until a location is applied.
        mapStatus = new MapStatus.Builder()
                .zoom(15)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        //改变地图状态
        baiduMap.animateMapStatus(mMapStatusUpdate);
        baiduMap.setMyLocationEnabled(true);
        // Shows the locate control and re-runs the provider lookup on every tap.
        ImageView locateButton = (ImageView)view.findViewById(R.id.locateButton);
        locateButton.setVisibility(View.VISIBLE);
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locateUser(view);
            }
        });



        imagePath= cropDirectory + "/ocr.jpg";
        TranslationDAO translationDAO = new TranslationDAO(getActivity());
        // Two tables are loaded by page id: translate reads the first and translateAlt reads the
        // second.
        translations = translationDAO.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.registrationPageId));
        secondaryTranslations = translationDAO.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.registrationPageIdAlternative));
        fileLabel = (TextView) view.findViewById(R.id.uploadFileLabel);
        fileLabel.setText(translate("No file choose"));
        mobileInput = (EditText) view.findViewById(R.id.merchantMobileInput);
        geoAddressInput = (EditText) view.findViewById(R.id.geoAddressInput);
        userNameInput = (EditText) view.findViewById(R.id.userNameInput);
        userNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        noSponsorCheck = (CheckBox) view.findViewById(R.id.noSponsorCheck);
        noSponsorCheck.setText(translate("Don’t have a sponsor"));
        logoButton = (ImageButton) view.findViewById(R.id.logoButton);
        chooseFileButton = (Button) view.findViewById(R.id.upload);
        chooseFileButton.setText(translate("Choose file"));
        setTouchNClick(view.findViewById(R.id.logoButton));
        setTouchNClick(view.findViewById(R.id.upload));
        emailInput = (EditText) view.findViewById(R.id.merchantEmailInput);
        // Besides possibly showing the enable-location dialog, this assigns the locationManager
        // field that onPause uses.
        checkGpsEnabled();
        setupForm(view);
        setupSpinners(view);
        imagePath= cropDirectory + "/Crop_img.jpg";



        return view;
    }

    /**
     * Each tapped label is compared against translate again, so the match works whatever language
     * the items are shown in. Only the gallery item starts an activity, with
     * selectFileRequestCode, and its result comes back to onActivityResult.
     */
    private void showImageChooser() {
        final CharSequence[] items = {translate("Choose from Gallery"), translate("Cancel")};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(translate("Add Photo!"));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(translate("Choose from Gallery"))) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, translate("Select File")), selectFileRequestCode);
                } else if (items[item].equals(translate("Cancel"))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Handles two steps of the logo flow, and only for RESULT_OK. Request code 2 is the gallery
     * pick, which records a display name and hands the URI to startCrop. Request code 4 is the
     * crop result, which is read back from the temporary file and encoded. A cancelled pick or
     * crop leaves the logo fields unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Context context = getActivity();
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == pickRequestCode && data != null) {
                logoUploaded = 1;
                if(cropStep == 0){
                    Uri imageUri = (data.getData());
                }
            }

            if (requestCode == selectFileRequestCode && data != null) {
                logoUploaded = 1;
                if(cropStep == 0){
                    Uri uri = data.getData();
                    String selectedUrl = uri.toString();
                    File file = new File(selectedUrl);
                    if (selectedUrl.startsWith("content://")) {
                        Cursor cursor = null;
                        try {
                            cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                logoFileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            }
                        } finally {
                            // The cursor is closed in finally, so it is released even when the
                            // query or getString throws.
                            if (cursor != null) cursor.close();
                        }
                    } else if (selectedUrl.startsWith("file://")) {
                        logoFileName = file.getName();

                    }
                    // The label shows the chosen name before cropping starts, so it stays set even
                    // if the crop is later cancelled.
                    fileLabel.setText(logoFileName);
                    startCrop(uri);

                }
            }
            // 4 is the request code that startCrop passes with the crop intent.
            if (requestCode == 4) { // For Showing Uploaded Logo
                cropStep = 0;
                Toast.makeText(getActivity(), translate("Logo upload successfully"), Toast.LENGTH_LONG).show();
                // Reads the same path that startCrop created and passed as EXTRA_OUTPUT.
                Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/temporary_holder.jpg");
                final int MAX_DIMENSION = 800;
                int height;
                int width;
                int originalWidth = bitmap.getWidth();
                int originalHeight = bitmap.getHeight();

                // The longer side always becomes 800 and the other keeps the ratio, using integer
                // division. For example, 1600x1200 gives 800x600, and 600x900 gives height 800 and
                // width 600*800/900 = 533. A square goes to the else branch and becomes 800x800.
                // Smaller images are enlarged, so 400x300 becomes 800x600.
                if (originalWidth > originalHeight) {
                    width = MAX_DIMENSION;
                    height = (originalHeight * MAX_DIMENSION) / originalWidth;

                } else {
                    height = MAX_DIMENSION;
                    width = (originalWidth * MAX_DIMENSION) / originalHeight;
                }



                // The scaled copy is used only as the button background.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,width, height, true);



                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The JPEG bytes, at quality 80, come from the decoded file bitmap, not from
                // scaledBitmap. The encoded logo therefore keeps the crop output's dimensions.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                logoBytes = baos.toByteArray();
                logoBase64 = Base64Encoder.encode(logoBytes);
                BitmapDrawable background = new BitmapDrawable(getResources(), scaledBitmap);
                logoButton.setBackgroundDrawable(background);


            }



        }
    }



    /**
     * Sends the picked image to the crop action with a 1:1 aspect and a requested output of
     * 320x356. With return-data false, the result is written to the EXTRA_OUTPUT file instead of
     * being returned in the intent. If no activity handles the action, logoUploaded goes back to 0
     * and no result with code 4 ever arrives, so logoBase64 stays empty.
     */
    private void startCrop(Uri picUri) {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            // set crop properties
            cropIntent.putExtra("crop", true);
            // indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            // indicate output X and Y
            cropIntent.putExtra("outputX", 320);
            cropIntent.putExtra("outputY", 356);
            // retrieve data on return
            cropIntent.putExtra("return-data", false);
            // start the activity - we handle returning in onActivityResult
            Uri uri;
            // The file is created before the crop starts. createNewFile returns false without
            // throwing when the file already exists, and an IOException is only logged, so the
            // intent is sent either way.
            File file = new File(Environment.getExternalStorageDirectory(), "/temporary_holder.jpg");
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e("io", e.getMessage());
            }
            uri = Uri.fromFile(file);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(cropIntent, 4);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            logoUploaded = 0;
        }
    }

    /**
     * Tries, in order, the last known fix from the network provider and then from GPS. It then
     * registers this fragment for network updates and checks both providers again, with each step
     * running only while nothing has been found. The view argument is not read, which is why
     * onResume can pass null. A SecurityException, for example from missing location permission,
     * is swallowed, and no pin is drawn.
     */
    private void locateUser(View view) {
        try{
            LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
            LocationListener locationListener;
            if (lastLocation ==null)
            {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                currentLocation = lastLocation;
            }
            if (lastLocation ==null){
                lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                currentLocation = lastLocation;
            }
            if (lastLocation == null) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                currentLocation = lastLocation;
            }
            if (lastLocation == null){
                lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                currentLocation = lastLocation;
            }
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location){

                    applyLocation(location);
                }
                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {
                }
                @Override
                public void onProviderEnabled(String s) {
                }
                @Override
                public void onProviderDisabled(String s) {
                }
            };
            // Only a cached or last-known fix is applied here; nothing waits for a fresh one.
            if(lastLocation!=null){
                applyLocation(lastLocation);
            }

            if(baiduMap!=null){}
        }
        catch (SecurityException e){

        }
    }
    /**
     * Always records the pin and draws it. The submitted latitude and longitude and the address
     * fields change only when the geocoder returns at least one address, so an offline lookup
     * moves the marker but keeps the previous submitted coordinates. A second lookup on
     * currentLocation fills currentCountry. Any exception from either lookup is printed, and the
     * marker code after the try still runs.
     */
    private void applyLocation(Location location){
        pinLatitude = location.getLatitude();
        pinLongitude = location.getLongitude();
        try {
            Geocoder geocoder = new Geocoder(getActivity().getApplicationContext(), Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size()>0) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                addressLine = addresses.get(0).getAddressLine(0);
                county = addresses.get(0).getSubAdminArea();
                adminArea = addresses.get(0).getAdminArea();
                countryName = addresses.get(0).getCountryName();
                subLocality = addresses.get(0).getSubLocality();
                fullAddress = addressLine + "," + subLocality + "," + county + "," + selectedState +","+countryName;
            }
            List<Address> currentAddresses = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
            if (currentAddresses != null && currentAddresses.size()>0) {
                currentCountry = currentAddresses.get(0).getCountryName();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try, so the map is updated even when geocoding throws.
        baiduMap.clear();
        markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.bluespin));
        baiduMap.addOverlay(markerOptions);
        mapStatus = new MapStatus.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(15)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        //改变地图状态
        baiduMap.animateMapStatus(mMapStatusUpdate);
    }

    /**
     * Does the same work as applyLocation for raw coordinates coming from the spinners, but draws
     * the pin before geocoding. The parameters shadow the fields, hence the this. prefix. Only
     * IOException is caught here, so other runtime failures reach the spinner listeners, which
     * catch Exception.
     */
    private void applyCoordinates(double latitude, double longitude){
        pinLatitude = latitude;
        pinLongitude = longitude;
        Geocoder geocoder = new Geocoder(getActivity().getApplicationContext(), Locale.getDefault());
        baiduMap.clear();
        LatLng latLng = new LatLng(latitude, longitude);
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.bluespin));
        baiduMap.addOverlay(markerOptions);
        mapStatus = new MapStatus.Builder()
                .target(latLng)
                .zoom(15)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        //改变地图状态
        baiduMap.animateMapStatus(mMapStatusUpdate);
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size()>0) {
                this.latitude = latitude;
                this.longitude = longitude;
                addressLine = addresses.get(0).getAddressLine(0);
                county = addresses.get(0).getSubAdminArea();
                adminArea = addresses.get(0).getAdminArea();
                countryName = addresses.get(0).getCountryName();
                subLocality = addresses.get(0).getSubLocality();
                fullAddress = addressLine + "," + subLocality + "," + county + "," + selectedState +","+countryName;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * locateUser registers this fragment for network updates, but every update is ignored here;
     * only getLastKnownLocation results are ever applied.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }


    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Because lastLocation is cached, every resume re-pins that location. This includes coming
     * back from the gallery or crop activity. When geocoding succeeds, it also replaces latitude
     * and longitude chosen by an earlier map tap.
     */
    @Override
    public void onResume() {
        super.onResume();
        locateUser(null);
    }

    /**
     * Unregisters through the field set in checkGpsEnabled. That is the same system service whose
     * local reference registered this fragment in locateUser, so the registration is dropped.
     */
    @Override
    public void onPause() {
        super.onPause();
        // onResume asks for the updates again.
        locationManager.removeUpdates(this);
    }



    /**
     * Wires the three spinners. Categories load asynchronously, and their adapter is swapped in by
     * CategoryLoadTask. Each state selection geocodes "country,state" and re-pins. Each country
     * selection geocodes the country name and, except for the first selection, loads that
     * country's states.
     */
    private void setupSpinners(View view) {
        categorySpinner = (Spinner) view.findViewById(R.id.businessCategoryInput);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            boolean firstSelect = true;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from the spinner rather than from position; both refer to the
                // same selection.
                selectedCategory = (BusinessCategory) categorySpinner.getSelectedItem();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        loadCategories();
        stateSpinner = (Spinner) view.findViewById(R.id.stateInput);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds States objects from StateLoadTask, so this cast relies on that
                // adapter being the one set.
                selectedState = (States) stateSpinner.getSelectedItem();

                try {
                    Geocoder coder = new Geocoder(getActivity().getApplicationContext());
                    String stateName = stateSpinner.getSelectedItem().toString();
                    // The query joins selectedCountry and the state's text with a comma, for
                    // example "India,Kerala". The lookup blocks until the geocoder answers.
                    List<Address> address = coder.getFromLocationName(selectedCountry + "," + stateName, 1);


                    if (address.size() > 0) {

                        selectedLatitude = address.get(0).getLatitude();
                        selectedLongitude = address.get(0).getLongitude();
                        applyCoordinates(selectedLatitude,selectedLongitude);
                    }
                }catch (Exception ix) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        countrySpinner = (Spinner) view.findViewById(R.id.countryInput);
        countryAdapter = ArrayAdapter.createFromResource(this.getActivity().getBaseContext(),
                R.array.countries_array, android.R.layout.simple_spinner_item);


        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            boolean firstSelect = true;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The first callback, fired when the adapter is attached, is skipped for loading
                // states. The geocoding below still runs for it, using the placeholder's text.
                if(!firstSelect){
                    Object item = parent.getItemAtPosition(position);
                    if(item!=null){
                        String country = item.toString();
                        if(!country.equalsIgnoreCase("Select Country")){
                            // CountryList.getCountryCode must return a numeric string for every
                            // non-placeholder entry, because parseInt here is outside any try.
                            loadStates(Integer.parseInt(CountryList.getCountryCode(country)));
                        }
                    }
                }
                firstSelect = false;


                try {
                    Geocoder coder = new Geocoder(getActivity().getApplicationContext());
                    // Stored for the state listener, which uses it to build its query.
                    selectedCountry = countrySpinner.getSelectedItem().toString();
                    List<Address> address = coder.getFromLocationName(selectedCountry, 1);
                    if (address.size() > 0) {

                        selectedLatitude= address.get(0).getLatitude();
                        selectedLongitude = address.get(0).getLongitude();
                        // A country pick writes the submitted coordinates directly.
                        // applyCoordinates writes them again only if reverse geocoding succeeds.
                        latitude = selectedLatitude;
                        longitude = selectedLongitude;
                        applyCoordinates(selectedLatitude,selectedLongitude);
                    }
                }catch (Exception ix) {

                }



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        LanguageDAO languageDAO=new LanguageDAO(getActivity());
        List list = new ArrayList();
        list = languageDAO.getAllLanguages();
        ArrayAdapter dataAdapter = new ArrayAdapter(this.getActivity().getBaseContext(), android.R.layout.simple_spinner_item, list.toArray());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);





    }



    /**
     * Pre-fills the email from preferences and attaches the mobile, sponsor and terms listeners.
     * It also sets every label through translate. sponsorLabel is bound further down, but the
     * checkbox listener only runs on a later user toggle, when it is already set.
     */
    private void setupForm(View view) {
        prefs = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String email = prefs.getString("email", null);
        sponsorInput = (EditText) view.findViewById(R.id.sponsorInput);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(sponsorInput, InputMethodManager.SHOW_IMPLICIT);

        // A mobile value that is exactly "0" is cleared, so the number can never start with zero.
        // Clearing fires this callback again with an empty value, which does not match, so there
        // is no loop.
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                try
                {
                    if(mobileInput.getText().toString().equals("0")){
                        mobileInput.getText().clear();
                    }
                }
                catch (Exception rx){

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Both branches clear the sponsor text. Checking hides the label and field, and unchecking
        // shows them again, so a hidden sponsor is never submitted.
        noSponsorCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    sponsorInput.setText("");
                    sponsorLabel.setVisibility(View.GONE);
                    sponsorInput.setVisibility(View.GONE);
                }
                else if(!isChecked) {
                    sponsorInput.setText("");
                    sponsorLabel.setVisibility(View.VISIBLE);
                    sponsorInput.setVisibility(View.VISIBLE);
                }
            }
        });
        termsCheck = (CheckBox) view.findViewById(R.id.termCheck);
        termsCheck.setText(translate("I agree to LEOcoin Merchants Terms and Conditions"));
        // Every tap, whether it checks or unchecks the box, also opens the agreement dialog
        // through onClick.
        termsCheck.setOnClickListener(this);
        businessNameInput = (EditText) view.findViewById(R.id.businessNameInput);
        businessNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordInput = (EditText) view.findViewById(R.id.passwordInput);
        confirmPasswordInput = (EditText) view.findViewById(R.id.confirmPasswordInput);
        descriptionInput = (EditText) view.findViewById(R.id.descriptionInput);
        // The stored email defaults to null, which leaves the field empty.
        emailInput.setText(email);
        TextView merchantRegisterLabel = (TextView) view.findViewById(R.id.formTitle);
        TextView merchantInstructionLabel = (TextView) view.findViewById(R.id.formInstruction);
        sponsorLabel = (TextView) view.findViewById(R.id.sponsorLabel);
        TextView registerLabel = (TextView) view.findViewById(R.id.registerLabel);
        TextView userNameLabel = (TextView) view.findViewById(R.id.userNameLabel);

        TextView sponsorInstructionLabel = (TextView) view.findViewById(R.id.sponsorInstructionLabel);

        TextView passwordLabel = (TextView) view.findViewById(R.id.passwordLabel);
        TextView passwordInstruction = (TextView) view.findViewById(R.id.passwordInstruction);
        TextView businessNameLabel = (TextView) view.findViewById(R.id.businessNameLabel);
        TextView locationLabel = (TextView) view.findViewById(R.id.geoAddressLabel);
        mobileLabel = (TextView) view.findViewById(R.id.mobileNumberLabel);

        TextView emailLabel = (TextView) view.findViewById(R.id.emailLabel);
        TextView categoryInstructionLabel = (TextView) view.findViewById(R.id.categoryInstructionLabel);
        TextView categoryLabel = (TextView) view.findViewById(R.id.categoryLabel);
        TextView regionInstructionLabel = (TextView) view.findViewById(R.id.regionInstructionLabel);
        TextView regionLabel = (TextView) view.findViewById(R.id.regionLabel);
        TextView countryLabel = (TextView) view.findViewById(R.id.countryLabel);
        TextView descriptionLabel = (TextView) view.findViewById(R.id.descriptionLabel);
        TextView confirmPasswordLabel = (TextView) view.findViewById(R.id.confirmPasswordLabel);
        merchantRegisterLabel.setText(translate("Merchant Registration Form"));
        merchantInstructionLabel.setText(translate("Please provide merchant registration information"));
        sponsorLabel.setText(translate("Enter Sponsor's User Name"));
        registerLabel.setText(translate("Register"));
        userNameLabel.setText(translate("Choose Your User Name"));
        sponsorInstructionLabel.setText("");
        passwordLabel.setText(translate("Choose Your Password"));
        confirmPasswordLabel.setText(translate("Confirm Password"));
        passwordInstruction.setText(translate("Minimum 8 characters : should have 1 lower case letter , 1 upper case letter , 1 number & 1 special character from @#$%^&*()_"));
        businessNameLabel.setText(translate("Business Name"));
        locationLabel.setText(translate("Address for Map View"));
        mobileLabel.setText(translate("Business Mobile Number"));
        emailLabel.setText(translate("Business Email"));
        categoryInstructionLabel.setText("");
        categoryLabel.setText(translate("Business Category"));
        regionInstructionLabel.setText("");
        regionLabel.setText(translate("Region"));
        countryLabel.setText(translate("Country"));
        descriptionLabel.setText(translate("Business Description"));
        TextView instructionLabel = (TextView)view.findViewById(R.id.textView2);
        instructionLabel.setText(translate("Please click to Pin your business Location"));
    }

    /**
     * Dispatches by view id after the base class has handled the click. For the next button, the
     * device ID is read only after validation passes. Any exception, for example a
     * SecurityException from getDeviceId without phone-state permission, is printed and nothing is
     * submitted.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.upload){
            showImageChooser();
        }
        if (view.getId() == R.id.logoButton){
            if(logoUploaded == 1){
                Toast.makeText(getActivity(), translate("Logo upload successfully"), Toast.LENGTH_LONG).show();
            }
            else{
                Toast.makeText(getActivity(), translate("Logo not upload successfully"), Toast.LENGTH_LONG).show();
            }

        }
        if (view.getId() == R.id.termCheck) {
            IAgreeMerchant iAgreeMerchant = new IAgreeMerchant();
            iAgreeMerchant.show(getActivity().getSupportFragmentManager(), "agreeMerchant");
        }
        if(view.getId() == R.id.next) {
            if(!validateForm()) return;
            try{
                //Get Device ID
                telephonyManager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
                submitRegistration();
            }
            catch (Exception registrationEx){
                registrationEx.printStackTrace();
            }
        }

    }

    /**
     * Builds the registration JSON, and only when a network is available. The category check sits
     * between puts, but returning there means no task is started. Latitude and longitude are sent
     * with fixed offsets subtracted: 30.0 becomes 29.99425 and 120.0 becomes 119.99332. The mobile
     * fields are phoneCode and the typed digits joined with no separator.
     */
    public void submitRegistration(){
        boolean Is_Company = true;
        String country = countrySpinner.getSelectedItem().toString();
        if (AppUtils.isNetworkAvailable(getActivity())) {
            String url = getString(R.string.baseURL) + getString(R.string.registerMerchant);
            JSONObject data = new JSONObject();
            try {
                data.put("Ref_Customer_UserName",sponsorInput.getText().toString());
                if(useLeoSponsor){
                    // Overwrites the sponsor key already put from the text field.
                    data.put("Ref_Customer_UserName","LEO");
                }
                data.put("Is_Company", Is_Company);
                data.put("Business_Name", businessNameInput.getText().toString());
                data.put("Business_Nubmer", "");
                data.put("BusinessType_ID", selectedCategory.getBusinessCategory_ID());
                if(selectedCategory.getBusinessCategory_ID()==0 || selectedCategory.getBusinessCategory_ID()==-1){
                    Toast.makeText(getActivity(), "Please select appropriate Business Category", Toast.LENGTH_SHORT).show();
                    return;
                }
                data.put("Business_Description", descriptionInput.getText().toString());
                data.put("Keywords", "");
                if(selectedState!=null){
                    data.put("Business_State_ID", selectedState.getID());
                }
                else{
                    data.put("Business_State_ID", "0");
                }
                data.put("Business_Country_ID", CountryList.getCountryCode(country));
                data.put("Contact_Person", "");
                data.put("Mobile_Number", phoneCode+mobileInput.getText().toString());
                data.put("Email", emailInput.getText().toString());
                data.put("UserName", userNameInput.getText().toString());
                data.put("Password", passwordInput.getText().toString());
                data.put("SecretQuestion", "");
                data.put("SecretAnswer", "");
                data.put("PreferredLanguage", 1);
                data.put("BusinessMobile", phoneCode+mobileInput.getText().toString());
                data.put("BusinessEmail", emailInput.getText().toString());
                data.put("DeviceId", deviceId);
                data.put("Latitude", latitude-0.00575);
                data.put("Longitude",longitude-0.00668);
                data.put("GEOLocation", geoAddressInput.getText().toString());
                data.put("GEOCityName", "Defult");
                data.put("GEOCountryName", countryName);
                data.put("GEOAddressLine", geoAddressInput.getText().toString());
                data.put("BusinessLogo",logoBase64);
                // The JSON comes first and the URL second; sendRegistration reads them in that
                // order.
                new RegisterTask().execute(data, url);

            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), translate("Internet connection failed to load business category"), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Runs every check instead of stopping at the first, so all bad fields are marked at once. A
     * later check on the same field overwrites an earlier message. For example, an empty username
     * first gets the empty-field error and then the minimum-length one. The country toast is shown
     * only when everything else passed, so it does not stack with the other toasts.
     */
    private boolean validateForm(){
        // Reset errors.
        boolean valid = true;
        // Fails when either coordinate is exactly 0. The toast appends the values, for example
        // "...0.0-0.0".
        if((latitude==0 || longitude==0)){
            valid=false;
            Toast.makeText(getActivity(), translate("Please scroll above to see the highlighted fields or enable your GPS")+latitude+"-"+longitude, Toast.LENGTH_SHORT).show();
        }
        businessNameInput.setError(null);
        userNameInput.setError(null);
        passwordInput.setError(null);
        descriptionInput.setError(null);
        geoAddressInput.setError(null);
        mobileInput.setError(null);
        emailInput.setError(null);
        String country = countrySpinner.getSelectedItem().toString();
        // matches("") is true only for an empty string, so a value of just spaces passes.
        if (sponsorInput.getText().toString().matches("") && !noSponsorCheck.isChecked()) {
            sponsorInput.setError(translate("Please enter your sponsor name."));
            valid = false;
        }
        if (businessNameInput.getText().toString().matches("")) {
            businessNameInput.setError(translate("Please enter your business name."));
            valid = false;
        }
        if (geoAddressInput.getText().toString().matches("")) {
            geoAddressInput.setError(translate("Please enter your business number."));
            valid = false;
        }
        if (descriptionInput.getText().toString().matches("")) {
            descriptionInput.setError(translate("Please enter your business Description."));
            valid = false;
        }
        if (mobileInput.getText().toString().matches("")) {
            mobileInput.setError(translate("Please enter your business number."));
            valid = false;
        }
        if (emailInput.getText().toString().matches("")) {
            emailInput.setError(translate("Please enter your business email."));
            valid = false;
        }
        if (userNameInput.getText().toString().matches("")) {
            userNameInput.setError(translate("Please enter your user name."));
            valid = false;
        }
        if(userNameInput.getText().toString().length()<5){
            userNameInput.setError(translate("Username minimum length is 5 characters"));
            valid = false;
        }
        // Compares for exact equality only. Two empty fields are equal and get this message, which
        // the empty-password check below then replaces.
        if (passwordInput.getText().toString().equals(userNameInput.getText().toString())) {
            passwordInput.setError(translate("Password should not contain username"));
            userNameInput.setError(translate("Password should not contain username"));
            valid = false;
        }
        if (passwordInput.getText().toString().matches("")) {
            passwordInput.setError(translate("Please enter your password."));
            valid = false;
        }
        if(!AppUtils.isPasswordValid(passwordInput.getText().toString())){
            passwordInput.setError(translate("Password does not meet criteria"));
            valid = false;
        }
        // Compare literally: the password may contain regex characters such as $ ( ) *
        if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            passwordInput.setError(translate("Password does not match"));
            confirmPasswordInput.setError(translate("Password does not match"));
            valid = false;
        }
        if(!termsCheck.isChecked()) {
            valid=false;
            Toast.makeText(getActivity(), translate("Kindly read Terms and Conditions"), Toast.LENGTH_SHORT).show();
        }
        if(valid && country.equalsIgnoreCase("Select Country")) {
            Toast.makeText(getActivity(), translate("Please select country"), Toast.LENGTH_LONG).show();
            valid = false;
        }
        return valid;
    }

    /**
     * Shows the dialog only when both GPS and network providers are off. Yes opens the system
     * location settings, and No just closes the dialog. This method also assigns locationManager,
     * which onPause relies on.
     */
    public void checkGpsEnabled(){
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Context ctx = getActivity().getApplicationContext();
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(translateAlt("Please enable the GPS Service"));
            builder.setMessage(translateAlt("Do you want to enable"));
            builder.setPositiveButton(translateAlt("Yes"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(translateAlt("No"), null);
            builder.create().show();
        }
    }

    /**
     * Sends the language id stored in preferences, defaulting to 1. The parameters go in as (url,
     * data), and requestCategories casts them in that order.
     */
    public void loadCategories(){
        if (AppUtils.isNetworkAvailable(getActivity())) {
            String url = getString(R.string.baseURL) + getString(R.string.getAllBusinessCategories);
            prefs = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            Integer langId = prefs.getInt("langId", 1);
            JSONObject data = new JSONObject();
            try {
                data.put("langId", langId);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            new CategoryLoadTask().execute(url, data);
        } else {
            Toast.makeText(getActivity(), translate("Internet connection failed to load business category"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parameters go in as (data, url), the reverse of loadCategories, to match the casts in
     * requestStates.
     */
    public void loadStates(int countryId){
        if (AppUtils.isNetworkAvailable(getActivity())) {
            String url = getString(R.string.baseURL) + getString(R.string.getAllStateByCountry);
            JSONObject data = new JSONObject();
            try {
                data.put("countryId", countryId);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            new StateLoadTask().execute(data, url);
        } else {
            Toast.makeText(getActivity(), translate("Internet connection failed to load business category"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The request runs in doInBackground; parsing and setting the adapter happen in onPostExecute
     * on the UI thread. The expected response has HasError, and an EntityDictionary string holding
     * a JSON array whose first element's Value is the category list. Any failure, such as a null
     * result or a missing key, is printed, and the spinner keeps its previous adapter.
     */
    public class CategoryLoadTask extends AsyncTask<Object, Void, String> {
        JSONObject requestBody = null;
        String errorText = null;
        String extraText = null;
        @Override
        protected void onPreExecute() {

        }

        protected void onCategoriesLoaded(String result) {
            String errorMsg = null;
            try {
                JSONObject jsonResponse = new JSONObject(result);
                // parseBoolean gives true only for "true" in any case, so a value like "1" is
                // treated as no error.
                final boolean hasErrors = Boolean.parseBoolean(jsonResponse.getString("HasError"));
                if(!hasErrors){
                    String entityDictionary = jsonResponse.getString("EntityDictionary");
                    JSONArray entityJson = new JSONArray(entityDictionary);
                    if (entityJson.length() > 0) {
                        JSONObject filteredJson = entityJson.getJSONObject(0);
                        String responseValue = filteredJson.getString("Value");
                        List<BusinessCategory> listBusinessCategory = new ArrayList<BusinessCategory>();
                        listBusinessCategory = BusinessCategory.ConvertJSONObjectToList(responseValue) ;
                        ArrayAdapter categoryAdapter = new ArrayAdapter(getActivity().getBaseContext(),
                                android.R.layout.simple_spinner_item, listBusinessCategory.toArray());
                        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        categorySpinner.setAdapter(categoryAdapter);
                    }
                }
                else {
                    // The server message is kept only in this local and is not shown.
                    errorMsg = jsonResponse.getString("Msg");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected String requestCategories(Object... params) {
            String url = (String) params[0];
            JSONObject request = (JSONObject) params[1];
            return new HttpRequest(url, request, getActivity()).send();
        }

        @Override
        protected void onPostExecute(String result) {
            onCategoriesLoaded(result);
        }

        @Override
        protected String doInBackground(Object... params) {
            return requestCategories(params);
        }
    }

    /**
     * Same request and parse flow as CategoryLoadTask. On success the response's Msg is also taken
     * as the country phone code. That code is shown in the mobile label and used in
     * submitRegistration.
     */
    public class StateLoadTask extends AsyncTask<Object, Void, String> {
        JSONObject requestBody = null;
        String msgText = null;
        String extraText = null;
        @Override
        protected void onPreExecute() {

        }

        protected void onStatesLoaded(String result) {

            try {
                JSONObject jsonResponse = new JSONObject(result);
                final String message = jsonResponse.getString("Msg");
                final boolean hasErrors = Boolean.parseBoolean(jsonResponse.getString("HasError"));
                if(!hasErrors){
                    String entityDictionary = jsonResponse.getString("EntityDictionary");
                    JSONArray entityJson = new JSONArray(entityDictionary);
                    if (entityJson.length() > 0) {
                        JSONObject filteredJson = entityJson.getJSONObject(0);
                        String responseValue = filteredJson.getString("Value");
                        List<States> listStates = new ArrayList<States>();
                        listStates = States.ConvertJSONObjectToList(responseValue) ;
                        ArrayAdapter stateAdapter = new ArrayAdapter(getActivity().getBaseContext(),
                                android.R.layout.simple_spinner_item, listStates.toArray());
                        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        stateSpinner.setAdapter(stateAdapter);
                        // Updated only when the state list is non-empty, so a country with no
                        // states keeps the previous code.
                        phoneCode= jsonResponse.getString("Msg");
                        // The code is appended in parentheses to the translated label, for example
                        // "Business Mobile Number(44)".
                        mobileLabel.setText(translate("Business Mobile Number")+"("+phoneCode+")");
                    }
                }
                else {
                    msgText = jsonResponse.getString("Msg");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected String requestStates(Object... params) {
            JSONObject request = (JSONObject) params[0];
            String url = (String) params[1];
            return new HttpRequest(url, request, getActivity()).send();
        }

        @Override
        protected void onPostExecute(String result) {
            onStatesLoaded(result);
        }

        @Override
        protected String doInBackground(Object... params) {
            return requestStates(params);
        }
    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * onPreExecute shows a non-cancellable dialog before the request starts, which blocks further
     * taps until onRegistered dismisses it. On success, the Msg value is saved as "token" together
     * with the logo and business name, and the host activity switches page. The host must be a
     * MainActivity for the cast to succeed.
     */
    public class RegisterTask extends AsyncTask<Object, Void, String> {
        JSONObject requestBody = null;
        String errorText = null;
        String phoneNumber = null;
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(translate("Please Wait...Registration In Progress"));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected void onRegistered(String result) {


            String message = null;
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                JSONObject jsonResponse = new JSONObject(result);
                final boolean hasErrors = Boolean.parseBoolean(jsonResponse.getString("HasError"));
                if (!hasErrors) {
                    message = jsonResponse.getString("Msg");
                    prefs = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("token", message);
                    editor.putString("businesslogo", logoBase64);
                    editor.putString("businesslogoname", logoFileName);
                    editor.putString("businessname", businessNameInput.getText().toString());
                    // commit writes synchronously, so the values are stored before the page switch
                    // below.
                    editor.commit();

                    ((MainActivity)getActivity()).openPage(-12);
                }
                else {
                    message = jsonResponse.getString("Msg");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * The signature hashes UserName, Mobile_Number and Business_Country_ID followed by a fixed
         * suffix. Business_Country_ID was put as a string, so getString returns it unchanged. Any
         * change to the field order or the suffix changes the hash sent with the request.
         */
        protected String sendRegistration(Object... params) {
            JSONObject request = (JSONObject) params[0];
            String url = (String) params[1];
            String signatureString = null;
            try {
                signatureString = request.getString("UserName")+request.getString("Mobile_Number")+request.getString("Business_Country_ID")+"ABCD";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String signature = AppUtils.computeHash(signatureString);
            return new HttpRequest(url, request, getActivity(), signature).send();
        }

        @Override
        protected void onPostExecute(String result) {
            onRegistered(result);
        }

        @Override
        protected String doInBackground(Object... params) {
            return sendRegistration(params);
        }
    }


    /**
     * Looks the text up in the primary table and falls back to the text itself. The table must
     * already be loaded, which onCreateView does before any label is set.
     */
    public String translate(String name){
        if(translations.containsKey(name)){
            return translations.get(name);
        }
        return name;
    }

    /**
     * Same lookup against the secondary table; only the enable-location dialog in checkGpsEnabled
     * uses it.
     */
    public String translateAlt(String name){
        if(secondaryTranslations.containsKey(name)){
            return secondaryTranslations.get(name);
        }
        return name;
    }

}
