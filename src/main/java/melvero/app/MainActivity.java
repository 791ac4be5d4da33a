/*
 * Hosts every merchant screen in one content frame and switches between them from a navigation
 * drawer, intents, login results and the back key. The drawer menu is built from translated
 * labels, and whether a "token" is stored in the MyPrefs preferences decides which entries it
 * shows. showFragment maps a menu position or a negative page code to a fragment, an external link
 * or a logout request. It clears the fragment back stack so that only the new page sits on it. The
 * static currentPage records the page last chosen and drives back navigation, resume handling and
 * login handling. Logout runs as an AsyncTask that clears the stored preferences and rebuilds the
 * menu.
 */
package melvero.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import melvero.app.helper.MerchantUpdatingService;
import melvero.app.helper.AppUtils;
import melvero.app.helper.HttpRequest;
import melvero.app.ui.BaseActivity;
import melvero.app.ui.DataAdapter;
import melvero.dataaccess.helper.Data;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONObject;

/**
 * Receives login results from LoginFragment through LoginListener, and relies on BaseActivity for
 * findClickView and base click handling.
 */
public class MainActivity extends BaseActivity implements LoginFragment.LoginListener {

	public DrawerLayout drawerLayout;

	private ListView menuList;
	private ActionBarDrawerToggle drawerToggle;
	private DataAdapter menuAdapter;
	private View selectedView;

	SharedPreferences prefs;
	ProgressDialog progressDialog = null;
	HashMap<String, String> translations;
	/**
	 * Page code last chosen in showFragment, static so it is shared across instances; negative
	 * values are pages with no drawer entry, such as -14 for the map.
	 */
	public static int currentPage; 
	/**
	 * Set when My Listing opens and cleared in onResume; while set, page -14 opens no map.
	 */
	static boolean myListingShown = false;
	
	/**
	 * Read only in onResume, where it lets the Update Profile page (9) send the user back to Home.
	 */
	static boolean reloadOnResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Started on every creation of this activity, before any page is shown.
		startService(new Intent(getBaseContext(), MerchantUpdatingService.class));

		// Must be loaded before registerBackStackListener and initDrawer, because both call
		// translate, which reads this map.
		translations = new TranslationDAO(this).getTranslationByPageId(getResources().getInteger(R.integer.menu_page_id));

		selectedView = findClickView(R.id.llMain);
		findClickView(R.id.llAssets);
		findClickView(R.id.llConfigure);

		// Opens Home (page 0) at once; prefs is still null here, which is harmless because index 0
		// never reaches a prefs check.
		registerBackStackListener();
		initDrawer();

		try
		{
			Bundle b = getIntent().getExtras();
			
			if(b != null)
			{
				// Runs after initDrawer because buildMenuItems assigns prefs, which showFragment
				// reads for any index above 3; an exception here leaves Home showing.
				openPage(b.getInt("FragmentId"));
			}
			
		}catch(Exception ex)
		{
		}
		
		prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
	}

	private void initDrawer () {
		drawerLayout = (DrawerLayout)this.findViewById(R.id.drawerLayout);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		// Changes the action bar title on each open and close, to "Menu" while open and to the top
		// back stack entry's name once closed.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View view) {
				updateTitle();
			}

			@Override
			public void onDrawerOpened(View view) {
				updateTitle();
			}
		};

		drawerLayout.setDrawerListener(drawerToggle);
		drawerLayout.closeDrawers();

		// Builds the menu after the drawer is set up; this also assigns prefs as a side effect.
		setupMenu();
	}
	
	public void setupMenu()
	{
		menuList = (ListView)this.findViewById(R.id.lstMenu);
		menuAdapter = new DataAdapter(this, buildMenuItems());
		menuList.setAdapter(menuAdapter);
		// The drawer position is passed unchanged; showFragment turns it into a page index based
		// on whether a token is stored.
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, View view, final int index, long id) {
				drawerLayout.closeDrawers();	
				openPage(index);
			}
		});
	}

	/**
	 * Logged out, the list has 8 entries and Signup and Login sit at positions 5 and 6. With a
	 * token it has 20 entries, starting with Update Profile at position 6, and ends with Logout at
	 * 19.
	 */
	private ArrayList<Data> buildMenuItems () {
		ArrayList<Data> items = new ArrayList<Data>();
		items.add(new Data(translate("Home"), R.drawable.ic_menu_home, R.drawable.ic_menu_home_selected));
		items.add(new Data(translate("About LEOcoin"), R.drawable.ic_menu_info, R.drawable.ic_menu_info_selected));
		items.add(new Data(translate("Merchant Program"), R.drawable.ic_menu_save, R.drawable.ic_menu_save_selected));
		items.add(new Data(translate("Get Started"), R.drawable.ic_menu_directions, R.drawable.ic_menu_directions_selected));
		// Passed as a literal, so this label is not translated.
		items.add(new Data("Video Tutorial", R.drawable.ic_menu_video, R.drawable.ic_menu_video_selected));
		prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
		if(!prefs.contains("token"))
		{
			items.add(new Data(translate("Merchant Signup"), R.drawable.icon_merchant_registration, R.drawable.icon_merchant_registration_selected));
			items.add(new Data(translate("Merchant Login"), R.drawable.ic_about_login, R.drawable.ic_about_login_selected));
		}
		items.add(new Data(translate("Download Wallet"), R.drawable.ic_attach_wallet, R.drawable.ic_attach_wallet_selected));
		
		if(prefs.contains("token")){
			items.add(new Data(translate("Update Profile"), R.drawable.ic_menu_customer, R.drawable.ic_menu_customer_selected));
			items.add(new Data(translate("Change Password"), R.drawable.logo_key, R.drawable.logo_key_selected));	
			items.add(new Data(translate("POS"), R.drawable.ic_pos, R.drawable.ic_pos_selected));	
			items.add(new Data(translate("Invoice history"), R.drawable.ic_menu_reminders, R.drawable.ic_menu_reminders_selected));	
			items.add(new Data(translate("Attach Wallet"), R.drawable.ic_wire_transfer, R.drawable.ic_wire_transfer_selected));	
			items.add(new Data(translate("LEOcoin Account Statement"), R.drawable.ic_pos, R.drawable.ic_pos_selected));	
			items.add(new Data(translate("Transfer to your Wallet"), R.drawable.ic_wire_transfer, R.drawable.ic_wire_transfer_selected));	

			items.add(new Data(translate("LEOcoin Transfer Queue"), R.drawable.ic_menu_list, R.drawable.ic_menu_list_selected));
			items.add(new Data(translate("Activate Free LEO Membership"), R.drawable.ic_about_leo_membership, R.drawable.ic_about_leo_membership_selected));	
			items.add(new Data(translate("My Listing"), R.drawable.ic_menu_list, R.drawable.ic_menu_list_selected));
			items.add(new Data(translate("Support"), R.drawable.icon_support, R.drawable.icon_support_selected));
			items.add(new Data(translate("Start Trading"), R.drawable.ic_about_start_trading, R.drawable.ic_about_start_trading));
			items.add(new Data(translate("Download LC Wallet"), R.drawable.ic_download_wallet, R.drawable.ic_download_wallet));	
			
			items.add(new Data(translate("Logout"), R.drawable.ic_logout, R.drawable.ic_logout_selected));	
		}
		
		return items;
	}

	public void showFragment (int index, long id) {
		 // With a token, drawer positions skip page indexes 6 and 7. For example, position 4
		 // becomes 5 (Video Tutorial), position 5 becomes 6 and then 8 (Download Wallet), and
		 // position 6 becomes 9 (Update Profile). Negative page codes are never shifted.
		 if(index > 3 && prefs.contains("token"))
		{
			index = index +1;
		}
		 
		 if(index > 5 && prefs.contains("token"))
		{
			index = index +2;
		}
		 
		// Hidden for every page; only page -2 makes it visible again.
		findViewById(R.id.fl).setVisibility(View.GONE);
		
		Fragment fragment = null;
		String title = null;
		// Both open the search page; -4 differs only in using fade animations, chosen after the
		// index is shifted back.
		if (index == 0 || index == -4) {
			currentPage = 0;
			title = translate("");
			fragment = new MerchantSearchFragment();
			fragment.setArguments(null);
		}
		else if(index == -1)
		{
			currentPage = -1;
			title = translate("Merchant Signup");
			fragment = new MerchantRegistrationFragment();
		}
		else if (index == -2)
		{
			// Opens no fragment, so the back stack and selection stay as they are. It shows the fl
			// view and marks llMain as the selected tab.
			currentPage = -2;
			findViewById(R.id.fl).setVisibility(View.VISIBLE);
			selectedView.setEnabled(true);
			selectedView = findViewById(R.id.llMain);
			selectedView.setEnabled(false);
			title = "Harbor Bistro";
		}
		
		// Starts a second chain, but its values never overlap with the first, so at most one
		// branch picks a page.
		if(index == -3)
		{
			currentPage = -3;
			title = translate("Update Profile");
			fragment = new MerchantProfileFragment();
			fragment.setArguments(null);
			// Rebuilds the menu so its entries match the current token state.
			setupMenu();
		}
		else if (index == -6) {
			currentPage = -6;
			title = translate("Search Result");
			fragment = new MerchantListPagerFragment();			
		}
		else if(index == 1)
		{
			currentPage = 1;
			title = translate("About LEOcoin");
			fragment = new LeoCoinInfoFragment();
		}
		else if(index == 2)
		{
			currentPage = 2;
			title = translate("Merchant Program");
			fragment = new BenefitsFragment();
		}
		else if(index == 3)
		{
			currentPage = 3;
			title = translate("Get Started");
			fragment = new GetStartedFragment();
		}
		else if(index == 4)
		{
			currentPage = 4;
			title = translate("Video Tutorial");
			fragment = new VideoTutorialFragment();
		}
		else if(index == 5 && (!prefs.contains("token")))
		{
			currentPage = 5;
			title = translate("Merchant SignUp");
			fragment = new SignUpFragment();
		}
		else if(index == 5 && (prefs.contains("token")))
		{
			currentPage = 5;
			title = translate("Video Tutorial");
			fragment = new VideoTutorialFragment();
		}
		else if(index == 6 && (!prefs.contains("token")))
		{
			currentPage = 6;
			title = translate("Login");
			fragment = new LoginFragment();
		}
		else if(index == 7)
		{
			currentPage = 7;
			title = "Download Wallet";
			fragment = new GetStartedFragment();
		}
		else if(index == 8)
		{
			currentPage = 8;
			title = "Download Wallet";
			fragment = new GetStartedFragment();
		}
		else if(index == 9)
		{
			currentPage = 9;
			title = translate("Update Profile");
			fragment = new MerchantProfileFragment();
		}
		else if(index == 10)
		{
			currentPage = 10;
			title = translate("Change Password");
			fragment = new ChangePasswordFragment();
		}
		else if(index == 11)
		{
			// A currencyId of 0 or -1 counts as no currency. The user is sent to the profile page.
			prefs = getApplicationContext().getSharedPreferences("MyPrefs", MODE_PRIVATE);
			// Default 0 means a missing currencyId is treated the same as no currency.
			prefs.getInt("currencyId", 0);
			if(prefs.getInt("currencyId", 0) != 0 && prefs.getInt("currencyId", 0) != -1)
			{
				currentPage = 11;
				title = translate("Customer Information");
				fragment = new CustomerFragment();
			}
			else
			{
				
				Toast.makeText(this, translate("Please set your currency to proceed further."), Toast.LENGTH_LONG).show();
				currentPage = 9;
				title = translate("Update Profile");
				fragment = new MerchantProfileFragment();
				fragment.setArguments(null);
				setupMenu();
			}

		}
		else if(index == 12)
		{
			
			currentPage = 12;
			title = translate("Invoice History");
			fragment = new OrderHistoryFragment();
		}
		else if(index == 13)
		{
			currentPage = 13;
			title = translate("Attach Wallet");
			fragment = new WalletFragment();
		}
		else if(index == 14)
		{
			currentPage = 14;
			title = translate("LEOcoin Account Statement");
			fragment = new LedgerFragment();
		}
		else if(index == 15)
		{
			// A missing walletStatus reads as "", so an unverified wallet opens Attach Wallet
			// instead, with a toast.
			if(prefs.getString("walletStatus", "").equals("true"))
			{
				currentPage = 15;
				title = translate("Transfer to your Wallet");
				fragment = new WalletTransferFragment();
			}
			else
			{
				title = translate("Attach Wallet");
				fragment = new WalletFragment();	
				currentPage = 15;
				Toast.makeText(getApplicationContext(), translate("Your Wallet verification is required"), Toast.LENGTH_SHORT).show();
			}
		}
		else if(index == 16)
		{	
			if(prefs.getString("walletStatus", "").equals("true"))
			{
				currentPage = 16;
				title = translate("LEOcoin Transfer Queue");
				fragment = new TransferQueueFragment();
			}
			else{
				title = translate("Attach Wallet");
				fragment = new WalletFragment();	
				currentPage = 16;
				Toast.makeText(getApplicationContext(), translate("Your Wallet verification is required"), Toast.LENGTH_SHORT).show();
			}
		}
		else if(index == 17)
		{
			
			// When offline the fragment stays null, so the current page and currentPage are left
			// unchanged apart from the toast.
			if (AppUtils.isNetworkAvailable(this)) {
				currentPage = 17;
				title = translate("Activate Free LEO Membership");
				fragment = new ActivationFragment();
			}
			else
			{
				Toast.makeText(getApplicationContext(), translate("No Internet Connection"), Toast.LENGTH_SHORT).show();
			}
		}
		else if(index == 18)
		{
			currentPage = 18;
			myListingShown = true;
			title = translate("My Listing");
			prefs = getApplicationContext().getApplicationContext().getSharedPreferences("MyPrefs", MODE_PRIVATE);
			
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString("businessemail", prefs.getString("businessemail", ""));
			// Writes businessemail back unchanged and stores the no-records message in MyPrefs
			// before the listing pager is created.
			editor.putString("Norecordsfound", "Your listing has not been approved yet. Please make sure you have submitted all mandatory information in the Update Profile section. Upon submission of required information the approval process might take up to 48 hours.");
			editor.commit();			
			fragment = new MerchantListPagerFragment();
		}
		else if(index == 19)
		{
			if (AppUtils.isNetworkAvailable(this)) {
				currentPage = 19;
				title = translate("Support");
				fragment = new ActivationFragment();
			}
			else
			{
				Toast.makeText(getApplicationContext(), translate("No Internet Connection"), Toast.LENGTH_SHORT).show();
			}
			
		}
		else if(index == 20)
		{
			currentPage = 20;
			// Opens in an external viewer; no fragment is set, so the current screen and back
			// stack stay as they are.
			String url = "https://www.exchange.example";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			
		}
		
		else if(index == 21)
		{
			currentPage = 21;
			String url = "https://www.wallet.example/";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}
		
		else if(index == 22)
		{
			// Sets no fragment; LogoutTask opens Home and rebuilds the menu only after the server
			// reports success. Resetting index to 0 here skips the shift-back below.
			currentPage = 3;
			String url = getString(R.string.serviceUrl) + getString(R.string.logoutURL);
			prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
			String token = prefs.getString("token", null);
			index = 0;
			new LogoutTask().execute(url,token);
		}
		
		else if(index == -12)
		{
			currentPage = -12;
			title = translate("Thanks");
			fragment = new RegistrationCompleteFragment();
			setupMenu();
		}
		else if(index == -13){} // intentionally shows nothing
		else if(index == -14 )
		{
			// skipped while My Listing is shown
			if(!myListingShown)
			{
				currentPage = -14;
				title = translate("Map View");
				fragment = new MerchantMapFragment();
			}
		}
		else if(index == -15 )
		{
			//Merchant Map
			currentPage = -15;
			title = translate("Map View");
			fragment = new MerchantMapFragment();
		}
		
		// Reverses the earlier shift so the adapter highlights the drawer position. For example, 9
		// becomes 8 and then 6, and 5 becomes 4.
		if (index > 4 && prefs.contains("token"))
		{
			index = index - 1;
		}
		
		if (index > 5 && prefs.contains("token"))
		{
			index = index - 2;
		}

		if (fragment != null) {
			// Empties the stack so the new page is the only entry; a back press then reaches
			// goBack instead of an older page.
			while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStackImmediate();
			}
			if(index == -4)
				getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_pop_in, R.anim.fade_pop_out).replace(R.id.content_frame, fragment).addToBackStack(title).commit();
			else
				getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).replace(R.id.content_frame, fragment).addToBackStack(title).commit();

			// update selected item
			if (menuAdapter != null && index >= 0) {
				// Negative page codes have no drawer row, so the selection stays unchanged for
				// them.
				menuAdapter.setSelectedIndex(index);
			}
		}
	}
	
	public void openPage(int index)
	{
		showFragment(index, 0);
	}
	
	/**
	 * Uses add without clearing the stack, so the map sits over the current page and a back press
	 * pops back to it; index is unused.
	 */
	public Fragment showMapFragment(int index, Bundle extras)
	{
		Fragment fragment = null;
		currentPage = -14;
		String title = translate("Map View");
		fragment = new MerchantMapFragment();
		fragment.setArguments(extras);
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).add(R.id.content_frame, fragment).addToBackStack(title).commit();
		return fragment;
	}

	private void registerBackStackListener ()
	{
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged () {
				updateTitle();
			}
		});

		openPage(0);
	}

	private void updateTitle ()
	{
		// menuList is the drawer's content, so this checks whether the menu is open.
		if (drawerLayout.isDrawerOpen(menuList)) {
			getActionBar().setTitle(translate("Menu"));
		}
		else
		{
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				return;
			}
			// The name of the top back stack entry is the title that showFragment or
			// showMapFragment passed to addToBackStack.
			final String title = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
			getActionBar().setTitle(title);
			getActionBar().setDisplayUseLogoEnabled(false);
		}
	}

	@Override
	protected void onPostCreate (Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected (final MenuItem item)
	{
		// Activate the navigation drawer toggle
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// More than one entry only happens when a map was added over a page; otherwise goBack
			// chooses between Home and finishing.
			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				getSupportFragmentManager().popBackStackImmediate();
			} else {
				goBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick (View view)
	{
		super.onClick(view);

		// Of these three tabs, only the clicked one is disabled; the previous one is enabled
		// again.
		if (view.getId() == R.id.llMain || view.getId() == R.id.llAssets|| view.getId() == R.id.llConfigure)
		{
			selectedView.setEnabled(true);
			selectedView = view;
			selectedView.setEnabled(false);
		}
	}

	@Override
	protected void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Drops the support library's saved fragment state, so a recreated activity builds its
		// pages again through onCreate instead of restoring the old ones.
		outState.remove("android:support:fragments");
	}

	public String translate (String txt)
	{
		// Falls back to the key itself, so an untranslated label is shown as written.
		if (translations.containsKey(txt))
			return translations.get(txt);
		return txt;
	}

	/**
	 * A successful login shows the logged-in menu and Update Profile (drawer position 6, which
	 * showFragment turns into page 9 once a token is stored). LoginFragment has usually done both
	 * before it reports, so they are done here only when that page is not already open.
	 */
	@Override
	public void onLoginResult(boolean success)
	{
		if (success && currentPage != 9) {
			setupMenu();
			openPage(6);
		}
	}

	public void goBack ()
	{
		// Any page other than Home leads back to Home; a back press on Home closes the activity.
		if (currentPage != 0) {
			currentPage = 0;
			openPage(0);
		}
		else
			finish();
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		myListingShown = false;
		// Returning to the activity while Update Profile is showing switches to Home whenever
		// reloadOnResume is set.
		if (currentPage == 9 && reloadOnResume)
			openPage(0);
	}
	
	public class LogoutTask extends AsyncTask<Object, Void, String> {
		JSONObject jsonResult = null;
		String savedToken = null;
		String savedLanguage = null;
		
		
		@Override
		protected void onPreExecute() {
			
			// Stored in the activity field, so onPostExecute dismisses this same dialog.
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage(translate("Logging out..."));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		protected String send(Object... objects)
		{
			String logoutUrl = (String) objects[0];
			String token = (String) objects[1];
			HttpRequest post = new HttpRequest(logoutUrl, token, null, MainActivity.this);
			// Runs on the worker thread through doInBackground; its raw response goes to
			// onPostExecute on the UI thread.
			return post.send();
		}
		
		@Override
		protected void onPostExecute(String rawJsonResult)
		{
			try
			{
				JSONObject result = new JSONObject(rawJsonResult);
				// HasError is read as a string and parsed; a missing key throws and ends in the
				// catch below.
				boolean errors = Boolean.parseBoolean(result.getString("HasError"));

				if(!errors)
				{
					String msg = result.getString("Msg");
					SharedPreferences sharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
					int sLanguage = sharedPrefs.getInt("langId", 0);
					SharedPreferences.Editor editor = sharedPrefs.edit();
					// Removes every stored value, including the token, keeps langId, and sets
					// Once. The menu rebuilt below then shows the logged-out entries.
					editor.clear();
					editor.putInt("langId", sLanguage);
					editor.putBoolean("Once", true);
					editor.commit();
					openPage(0);
					setupMenu();
					Toast.makeText(MainActivity.this, translate("Logout Successfully"), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(MainActivity.this, translate("Unable to logout"), Toast.LENGTH_SHORT).show();
				}
			}
			catch(Exception ex)
			{
				// A response that fails to parse is logged and told to the user, and the dialog
				// below is still dismissed.
				ex.printStackTrace();
				Toast.makeText(MainActivity.this, translate("Unable to logout"), Toast.LENGTH_SHORT).show();
			}

			// Runs after both the success and the failure path, so the dialog opened in
			// onPreExecute is always closed.
			if(progressDialog.isShowing())
				progressDialog.dismiss();
		}
		@Override
		protected String doInBackground(Object... objects) {
			
			return send(objects);
		}
	}
}
