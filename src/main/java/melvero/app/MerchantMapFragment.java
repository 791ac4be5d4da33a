/*
 * Shows merchants on a Baidu map with clustered markers and an info banner. onCreateView
 * initializes the SDK, loads translations, wires a ClusterManager with MerchantClusterRenderer,
 * reads fragment arguments and the shared search prefs, then calls centerOnLastLocation and
 * fillMarkers in that order. The fields set there (myLat, myLong, businessName, businessEmail,
 * categorySearch, locationSearch) steer which DAO query fillMarkers runs and where each method
 * points the camera. Tapping a marker looks the merchant up again through MerchantDAO and fills
 * the banner via showMerchantInfo. Location updates are requested by centerOnLastLocation and
 * locateUser and removed in onDestroy and onDetach.
 */
package melvero.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melvero.app.helper.MapWrapperLayout;
import melvero.app.ui.LanguageFragment;
import melvero.common.entity.Merchant;
import melvero.dataaccess.implementation.MerchantDAO;
import melvero.dataaccess.implementation.TranslationDAO;

import mapapi.clusterutil.clustering.ClusterItem;
import mapapi.clusterutil.clustering.ClusterManager;

public class MerchantMapFragment extends LanguageFragment implements BaiduMap.OnMapLoadedCallback {


	/**
	 * Cluster item holding a map position plus the merchant fields the banner and renderer need.
	 * It is Serializable so fillMarkers can put it in a Bundle under "INFO", the key the marker
	 * click handler reads back.
	 */
	public class MerchantMarker implements ClusterItem, Serializable {

		private final LatLng position;
		public String businessName;
		public String categoryName;
		public String email;
		public String mobileNumber;
		public String description;
		public String facebookURL;
		public String twitterURL;
		public String linkedinURL;
		public String pictureURL;
		public String location;
		public String cityName;
		public String countryName;

		public MerchantMarker(double lat,double lng, String title, String category,
				String email, String mobileNumber, String description,
				String facebookURL, String twitterURL, String linkedinURL,
				String pictureURL, String location, String cityName,
				String countryName) {
			position = new LatLng(lat,lng);
			this.businessName = title;
			this.categoryName = category;
			this.email = email; 
			this.mobileNumber = mobileNumber;
			this.description = description;
			this.facebookURL = facebookURL;
			this.twitterURL = twitterURL;
			this.linkedinURL = linkedinURL;
			this.pictureURL = pictureURL;
			this.location = location;
			this.cityName = cityName;
			this.countryName = countryName;
		}

		@Override
		public LatLng getPosition() {
			return position;
		}

		@Override
		public BitmapDescriptor getBitmapDescriptor() {
			// Builds a new descriptor on each call rather than reusing one.
			return BitmapDescriptorFactory.fromResource(R.drawable.baidu_marker);
		}
		public String getBusinessName() {
			return businessName;
		}

		public String getEmail() {
			return email;
		}
	}



	private Button listViewButton;
	private Button mapViewButton;

	MapView mapView = null;
	BaiduMap baiduMap;

	MapStatus mapStatus;
	View rootView;
	SharedPreferences prefs;

	private ClusterManager<MerchantMarker> clusterManager;
	Location lastLocation;
	boolean centerOnFirst = true;

	HashMap<String,String> translations;
	HashMap<String,String> headerTranslations;


	/**
	 * Only myLong has an explicit initializer; myLat is 0 by field default. myLat == 0 is read
	 * throughout as "no coordinates were passed in the arguments".
	 */
	double myLat,myLong = 0;
	MapWrapperLayout mapWrapper;
	/**
	 * Both offsets are added to the camera targets built in fillMarkers and centerOnLastLocation;
	 * centerOn uses the raw coordinates.
	 */
	Double lngOffset = 0.006680;
	Double latOffset = 0.005750;


	String locationSearch;
	String businessName;
	String businessEmail;

	String categorySearch;
	LinearLayout infoLayout;
	LocationManager locationManager;
	LocationListener locationListener;
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, the minimum time between network updates requested in
	 * centerOnLastLocation.
	 */
	int refreshInterval = 1000 * 60 * 30;
	/**
	 * Bounds of the random factor used to scale shared coordinates: a latitude of 30.0 lands
	 * between 29.99997 and 30.000075.
	 */
	double jitterMin = 0.999999;
	double jitterMax = 1.000002500;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Runs before the layout holding the MapView is inflated.
		SDKInitializer.initialize(getActivity().getApplicationContext());

		rootView = inflater.inflate(
				R.layout.map_fragment_layout, container, false);
		mapView = (MapView) rootView.findViewById(R.id.bmapView);

		TranslationDAO tdao = new TranslationDAO(getActivity());
		headerTranslations = tdao.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.PAGE_ID_HEADER_AND_FOOTER));
		translations = tdao.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.PAGE_ID_MERCHANTLIST));

		// create baiduMap
		baiduMap = mapView.getMap();

		baiduMap.setOnMapLoadedCallback(this);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));


		// wrapper layout around the map
		mapWrapper = (MapWrapperLayout) rootView.findViewById(R.id.map_relative_layout);
		// The 59 dp offset is converted to pixels, e.g. at density 2.0 it becomes (int)(118.0 +
		// 0.5) = 118.
		mapWrapper.setMapAndOffset(baiduMap, dpToPx(getActivity().getApplicationContext(), 59));
		infoLayout = (LinearLayout) rootView.findViewById(R.id.add_redeem_info_banner);


		// create a new cluster-manager
		clusterManager = new ClusterManager<MerchantMarker>(getActivity().getApplicationContext(), baiduMap);
		// The cluster manager receives every map status change so it can regroup markers after a
		// pan or zoom.
		baiduMap.setOnMapStatusChangeListener(clusterManager);
		clusterManager.setRenderer(new MerchantClusterRenderer(getActivity(), baiduMap, clusterManager));


		//locate and center on user
		ImageView locateButton = (ImageView) rootView.findViewById(R.id.locate_me_bttn);
		locateButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				locateUser();
			}

		});

		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public boolean onMarkerClick(Marker marker) {

				MerchantMarker info = null;
				String businessName = null;
				String businessEmail = MerchantMapFragment.this.businessEmail;
				if (marker.getExtraInfo() != null) {
					// marker info persists in marker
					info = (MerchantMarker) marker.getExtraInfo().get("INFO");
					businessName = info.getBusinessName();
					// This assigns the local, not the field. On the title-only branch, the lookup
					// below uses the email the page was opened with, if any.
					businessEmail = info.getEmail();
				} else if (marker != null) {
					businessName = marker.getTitle();
				}

				MerchantDAO mdao = new MerchantDAO(getActivity());
				// Searches by name and email only; category and location are passed blank. Only
				// the first match is shown.
				List<Merchant> clickedMerchants = mdao.getAllMerchantsBy(businessName, "", "",businessEmail);
				infoLayout.setVisibility(View.VISIBLE);
				showMerchantInfo(clickedMerchants.get(0));


				return false;
			}
		});



		// The search keys read below share this file with other screens.
		prefs = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);


		// Without arguments, businessEmail stays null, myLat stays 0 and the name comes from the search.
		if(getArguments()!=null){
			myLat = getArguments().getDouble("my_lat");
			myLong = getArguments().getDouble("my_long");
			businessEmail = getArguments().getString("BusinessEmail");
		}
		// An explicit BusinessName argument wins; otherwise the last saved name search is used, or
		// "" when none was saved.
		if(getArguments()!=null && getArguments().getString("BusinessName")!=null){
			businessName = getArguments().getString("BusinessName");
		} else {
			businessName = prefs.getString("businessnamesearch", "");
		}

		// Both default to "" when the key is absent, which fillMarkers reads as "no filter".
		categorySearch = prefs.getString("businesscategorysearch", "");
		locationSearch = prefs.getString("locationsearch", "");


		listViewButton = (Button) rootView.findViewById(R.id.list_view_button);
		listViewButton.setText(translate("List View"));
		listViewButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//goto listview
				MainActivity ma = (MainActivity) getActivity();
				ma.openPage(-6);
			}

		});


		mapViewButton = (Button) rootView.findViewById(R.id.map_view_button);
		mapViewButton.setText(translate("Map View"));

		// Runs before fillMarkers, so any camera move fillMarkers issues comes after this one.
		centerOnLastLocation();

		fillMarkers();


		return rootView;
	}

	/**
	 * Queries merchants for the current filters, adds one cluster item per merchant, and moves the
	 * camera when arguments or a search filter are present. With no arguments and empty filters,
	 * the camera is left where centerOnLastLocation put it.
	 */
	private void fillMarkers(){

		Double firstLat = 0.0;
		Double firstLng = 0.0;

		List<Merchant> merchants;
		MerchantDAO mdao = new MerchantDAO(getActivity());


		try{
			// A category value containing "Category" counts as no choice, e.g. "Select Category"
			// becomes "".
			if(categorySearch.contains("Category") || categorySearch == "Category"){
				categorySearch = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With coordinates from the arguments, the map query also filters by the passed business
		// email; otherwise email is left blank.
		if(this.myLat != 0){
			merchants = mdao.getMerchantForMap(businessName, categorySearch, locationSearch,businessEmail);} 
		else {            
			merchants = mdao.getAllMerchantsBy(businessName, categorySearch, locationSearch, "");
		} 



		// All positions are collected first so each merchant can be checked against the full list.
		List<LatLng> latLngs = new ArrayList<LatLng>();
		for(Merchant a:merchants){latLngs.add(new LatLng(a.getLatitude(), a.getLongitude()));}



		for(Merchant a:merchants){
			MarkerOptions markerOptions = null;
			MerchantMarker offsetItem;
			LatLng spot = new LatLng(a.getLatitude(), a.getLongitude());
			// A spot found at two different indexes (as judged by LatLng.equals) is shared by
			// several merchants; every one of them, the first included, gets both coordinates
			// scaled by its own random factor so their markers do not sit exactly on top of each
			// other.
			if(latLngs.indexOf(spot) != latLngs.lastIndexOf(spot))
			{
				// randomly scale the coordinates by a tiny factor
				offsetItem = new MerchantMarker(
						a.getLatitude() * (Math.random() * (jitterMax - jitterMin) + jitterMin),a.getLongitude() * (Math.random() * (jitterMax - jitterMin) + jitterMin),
						a.getBusinessName(),a.getBusinessCategoryName(),a.getEmail(), a.getMobileNumber(),
						a.getBusinessDescription(), a.getFacebookURL(), a.getTwitterURL(), a.getLinkedinURL(),
						a.getPictureURL(),a.getLocation(), a.getCityName(), a.getCountryName());
			} else {
				offsetItem = new MerchantMarker(
						a.getLatitude(),
						a.getLongitude(),
						a.getBusinessName(),
						a.getBusinessCategoryName(),
						a.getEmail(), 
						a.getMobileNumber(),
						a.getBusinessDescription(),
						a.getFacebookURL(), 
						a.getTwitterURL(), 
						a.getLinkedinURL(),
						a.getPictureURL(), 
						a.getLocation(), 
						a.getCityName(), 
						a.getCountryName());
			}
			markerOptions = new MarkerOptions();
			markerOptions.position(offsetItem.getPosition());
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.baidu_marker));
			Bundle b = new Bundle();
			b.putSerializable("INFO", offsetItem);
			markerOptions.extraInfo(b);
			// The renderer draws the item from the cluster manager, using its position and
			// business name.
			clusterManager.addItem(offsetItem);


			// centerOnFirst stays true, so each pass overwrites these and they end up holding the
			// last merchant's coordinates. With no merchants they stay 0.0, giving a target of
			// (0.005750, 0.006680).
			if(centerOnFirst){firstLat = a.getLatitude();firstLng = a.getLongitude();}

		}

		// Zoom 4 with coordinates from the arguments, zoom 10 when only a location or category
		// filter is set.
		if(this.myLat != 0 ){


			mapStatus = new MapStatus.Builder()
			.target(new LatLng(firstLat + this.latOffset, firstLng + this.lngOffset))
			.zoom(4)
			.build();

			baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

		} else if(!locationSearch.equals("") || !categorySearch.equals("")){

			mapStatus = new MapStatus.Builder()
			.target(new LatLng(firstLat + this.latOffset, firstLng + this.lngOffset))
			.zoom(10)
			.build();

			baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
		}
	}


	/**
	 * Tries the last known network fix, then GPS, swallowing exceptions from either, and requests
	 * network updates when both are empty. A device fix is preferred only when no argument
	 * coordinates were given.
	 */
	private void centerOnLastLocation() {
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);


		Location myLocation = null;

		try {
			myLocation = locationManager.getLastKnownLocation("network");
		} catch (Exception e) {    }    
		if(myLocation == null){
			try { 	myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);} catch(Exception e) {  }
		}

		if (myLocation == null) {
			try {
				locationManager.requestLocationUpdates("network",refreshInterval,0,(LocationListener) this);} catch (Exception e) { }
			try { myLocation = locationManager.getLastKnownLocation("network");} catch (Exception e) { }
			if(myLocation == null){
				try { myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);} catch(Exception e) { }
			}
		}
		// Branch order matters. With myLat 31.2 and myLong 0 plus a device fix, the first two
		// branches fail and the third centers on the device. All three branches use zoom 8.
		if(myLocation != null && this.myLat == 0 && myLong == 0){
			mapStatus = new MapStatus.Builder()
			.target(new LatLng(myLocation.getLatitude() + latOffset, myLocation.getLongitude() + lngOffset))
			.zoom(8)
			.build();
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

		} else if(this.myLat != 0 && myLong != 0){
			mapStatus = new MapStatus.Builder()
			.target(new LatLng(this.myLat + latOffset,myLong + lngOffset))
			.zoom(8)
			.build();
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

		} else if(myLocation != null){
			mapStatus = new MapStatus.Builder()
			.target(new LatLng(myLocation.getLatitude() + latOffset, myLocation.getLongitude() + lngOffset))
			.zoom(8)
			.build();
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

		}

	}

	/**
	 * Runs once the map has loaded and builds a status with only a zoom level: 6 without argument
	 * coordinates, 10 with them.
	 */
	@Override
	public void onMapLoaded() {
		if(myLat == 0){
			mapStatus = new MapStatus.Builder()
			.zoom(6)
			.build();
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));	
		} else {
			mapStatus = new MapStatus.Builder()
			.zoom(10)
			.build();
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
		}
	}


	/**
	 * Fills the banner for one merchant: title, address, "city,country", the social buttons and
	 * the logo. The close button hides the banner again. Listeners are reattached on every call,
	 * so each tap shows the latest merchant.
	 */
	public void showMerchantInfo(final Merchant merchant) {

		final TextView titleTv = (TextView) rootView
				.findViewById(R.id.title_textview);
		final TextView addressTv = (TextView) rootView
				.findViewById(R.id.address_textview);
		final TextView cityTv = (TextView) rootView
				.findViewById(R.id.city_textview);



		final ImageView logoImg = (ImageView) rootView.findViewById(R.id.logo_img);
		ImageView closeButton = (ImageView) rootView.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				infoLayout.setVisibility(View.GONE);
			}
		});


		Button addRedeemButton = (Button) rootView.findViewById(R.id.addRedeem_bttn);

		// The button is hidden when the Facebook URL is null or empty, and shown otherwise.
		if (merchant.getFacebookURL()==null|| merchant.getFacebookURL().length()==0){
			addRedeemButton.setVisibility(View.GONE);
		} else {
			addRedeemButton.setVisibility(View.VISIBLE);
		}
		addRedeemButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (merchant.getFacebookURL() != null && merchant.getFacebookURL().length() >= 5) {

					String url;
					if (!merchant.getFacebookURL().startsWith("http://")) {
						url = "http://" + merchant.getFacebookURL();
					} else {
						url = merchant.getFacebookURL();
					}
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse(url));
					startActivity(myIntent);
				}
			}
		});

		Button twitterButton = (Button) rootView.findViewById(R.id.twitter_bttn);
		if(merchant.getTwitterURL()==null||merchant.getTwitterURL().length()==0)
		{
			twitterButton.setVisibility(View.GONE);
		} else {
			twitterButton.setVisibility(View.VISIBLE);
		}
		// The listener is set only for values of 5 or more characters. A shorter non-empty value
		// shows the button but keeps whatever listener it had from an earlier merchant.
		if (merchant.getTwitterURL() != null && merchant.getTwitterURL().length() >= 5) {

			String url;
			if (!merchant.getTwitterURL().startsWith("http://")) {
				url = "http://" + merchant.getTwitterURL();
			} else {
				url = merchant.getTwitterURL();
			}
			final String twitterUrl = url;

			twitterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse(twitterUrl));
					startActivity(myIntent);

				}

			});   }

		Button linkedInButton = (Button) rootView.findViewById(R.id.linkedin_bttn);
		// A null or empty LinkedIn URL hides the button. Otherwise it is shown and a listener is attached.
		if(merchant.getLinkedinURL()!=null&&merchant.getLinkedinURL().length()!=0)
		{
			linkedInButton.setVisibility(View.VISIBLE);
			if (merchant.getLinkedinURL() != null || merchant.getLinkedinURL().length() >= 5) {

				String url;
				if (!merchant.getLinkedinURL().startsWith("http://")) {
					url = "http://" + merchant.getLinkedinURL();
				} else {
					url = merchant.getLinkedinURL();
				}
				final String linkedInUrl = url;


				linkedInButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent myIntent = new Intent(Intent.ACTION_VIEW);
						myIntent.setData(Uri.parse(linkedInUrl));
						startActivity(myIntent);

					}

				});   }
		} else {
			linkedInButton.setVisibility(View.GONE);
		}

		titleTv.setText(merchant.getBusinessName());
		addressTv.setText(merchant.getLocation());
		// String concatenation turns a null part into "null", e.g. "null,China".
		cityTv.setText(merchant.getCityName() + "," + merchant.getCountryName());

		// A non-empty picture URL is loaded asynchronously with a progress image while loading.
		// Otherwise the grey storefront drawable is set directly.
		if(merchant.getPictureURL().length()>0){     

			try{
				// Create UniversalImageLoader config
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
				//Get ImageLoader instance and initialize with config defined above
				ImageLoader imageLoader = ImageLoader.getInstance();
				// A config is built and the shared ImageLoader is initialized on each banner fill.
				imageLoader.init(config);

				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.progress_gif) // resource or drawable
				.showImageForEmptyUri(R.drawable.icon_storefront_grey) // resource or drawable
				.showImageOnFail(R.drawable.icon_storefront_grey) // resource or drawable
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
				try{
					imageLoader.displayImage(merchant.getPictureURL(), logoImg, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// On a failed load the same grey storefront icon replaces the image;
							// any error doing so is only logged.
							try{
								@SuppressWarnings("deprecation")
								Drawable icon = getResources().getDrawable(R.drawable.icon_storefront_grey);
								logoImg.setImageDrawable(icon);

							} catch (Exception e){
								e.printStackTrace();
							}
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});} catch(Exception e)
					{
						e.printStackTrace();
					}
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		} else {
			@SuppressWarnings("deprecation")
			Drawable icon = getResources().getDrawable(R.drawable.icon_storefront_grey);
			logoImg.setImageDrawable(icon);
		}
	}



	/**
	 * Centers on the device at street zoom when the locate button is tapped. lastLocation is
	 * assigned only here, so once a fix is stored, later taps recenter on that same stored fix.
	 */
	private void locateUser() {
		try{
			LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

			if(lastLocation == null){
				lastLocation = lm.getLastKnownLocation("network");}
			if(lastLocation == null){
				lastLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);}
			locationListener = new LocationListener() {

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
				public void onLocationChanged(Location location) {
					centerOn(location);
				}
			};

			if (lastLocation == null) {
				// Updates are requested with zero interval and distance; each one recenters the
				// map through the listener, which is kept in locationListener so onDestroy and
				// onDetach can remove it.
				lm.requestLocationUpdates("network",0L,0,locationListener);
				lastLocation = lm.getLastKnownLocation("network");
				if(lastLocation == null){lastLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);}
			}

			if (lastLocation != null) {	
				centerOn(lastLocation);
			}
			if (baiduMap == null) {
			}
		} catch (SecurityException e) {}
	}

	/**
	 * Zoom 15 with no offset applied, unlike the other camera moves in this class.
	 */
	private void centerOn(Location loc) {
		mapStatus = new MapStatus.Builder()
		.target(new LatLng(loc.getLatitude(),loc.getLongitude()))
		.zoom(15)
		.build();
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
	}



	/**
	 * Returns the translation when one exists, else the key itself.
	 */
	public String translate(String s){
		String translatedString = "";
		if(translations.containsKey(s)){
			translatedString = translations.get(s);
		} else {
			translatedString = s;
		}
		return translatedString;
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel, e.g. 59 dp at density 1.5 gives
	 * (int)(88.5 + 0.5) = 89.
	 */
	public static int dpToPx(Context ctx, float dp) {
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}


	@Override
	public void onDestroy() {
		try {
			// Errors are swallowed, e.g. when locateUser never created a listener.
			locationManager.removeUpdates(locationListener);
		} catch (Exception e) {}
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		try {
			// Removal is repeated here so updates stop on whichever of detach or destroy comes
			// first.
			locationManager.removeUpdates(locationListener);
		} catch (Exception e) { }
		super.onDetach();
	}


}
