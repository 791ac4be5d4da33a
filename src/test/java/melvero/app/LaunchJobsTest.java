/*
 * Drives the app through Robolectric against a local HTTP backend, covering the splash launch and
 * first merchant sync, the drawer for guests and logged-in merchants, the language menu and its
 * translations, and the periodic merchant refresh. setUp starts the backend and grants permissions
 * before each test. tearDown stops any replacement server and then settles. The app answers
 * asynchronously, so assertions go through AppHost.waitUntil with a timeout in milliseconds
 * instead of checking at once. Tests that need a particular reply call serve, which answers one
 * service on the backend's port and is kept in the server field so tearDown can stop it.
 */
package melvero.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import melvero.app.helper.HttpRequest;
import melvero.app.helper.MerchantUpdatingService;
import melvero.app.ui.DataAdapter;
import melvero.common.entity.Merchant;
import melvero.dataaccess.implementation.LanguageDAO;
import melvero.dataaccess.implementation.MerchantDAO;
import melvero.dataaccess.implementation.TranslationDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2, 3 and 29: launch and first-run sync, drawer, language choice, periodic update. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

    /** Answers one service in place of the backend stand-in, when a test needs its own reply. */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The backend has to be listening before any activity is built, because SplashScreen
        // starts its sync while setup() runs.
        AppHost.startBackend();
        AppHost.grantDeclaredPermissions();
    }

    @After
    public void tearDown() {
        // server is set only by tests that call serve. stop(0) closes it with no grace delay,
        // which frees the port before the next test starts its backend.
        if (server != null) {
            server.stop(0);
        }
        AppHost.settle();
    }

    @Test
    public void launchStoresMerchantsAndOpensHome() {
        // setup() runs create, start and resume, and the splash starts its first-run sync during
        // these. The content check shows that a layout was set.
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        assertNotNull(splash.get().findViewById(android.R.id.content));
        // Waits up to 20 seconds for the splash to start its next screen. peek leaves the intent
        // queued so it can be taken below.
        AppHost.waitUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null, 20000);
        // All 9 merchants served by the backend are already stored once the next screen has been
        // started, so the sync finishes before the hand-off.
        assertEquals(9, new MerchantDAO(splash.get()).getAllMerchants().size());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The home page lands in content_frame asynchronously, so the test waits before checking
        // its class.
        AppHost.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null, 5000);
        assertEquals(MerchantSearchFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());

        // A second launch sends no sync: the emptied table stays empty.
        new MerchantDAO(main).deleteMerchant();
        launch();
        assertEquals(0, new MerchantDAO(main).getAllMerchants().size());
    }

    @Test
    @Config(qualifiers = "de")
    public void launchLoadsTranslationsForNewLanguageAndGoesHomeOffline() {
        // The de qualifier makes German the device language, so this first launch loads German
        // translations.
        SplashScreen splash = launch();
        // Page 10 holds the Home entry. The wait ends once the German text is stored.
        AppHost.waitUntil(() -> "Startseite".equals(new TranslationDAO(splash).getTranslationByPageId(10).get("Home")), 20000);
        // After the load, oldISO holds the ISO code of the language whose translations were
        // loaded.
        assertEquals("de", prefs().getString("oldISO", null));

        // A null active network makes the connectivity check report no connection for the next
        // launch.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Clears earlier toasts so the assertion below sees only the offline launch's message.
        ShadowToast.reset();
        SplashScreen offline = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // Even offline, the splash still moves on to MainActivity after its toast.
        AppHost.waitUntil(() -> shadowOf(offline).peekNextStartedActivity() != null, 10000);
        assertEquals(MainActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "de")
    public void launchWithUnreachableBackendOpensHomeAndSyncsOnTheNextLaunch() {
        // settle leaves no backend listening, the same step serve takes before binding the port.
        // This launch must therefore reach home with its sync failing.
        AppHost.settle();
        launch();
        AppHost.startBackend();
        // With the backend back, this launch performs the sync the failed one could not and stores
        // all 9 merchants. launch() returns only after MainActivity has started, so the count is
        // read after the sync.
        assertEquals(9, new MerchantDAO(launch()).getAllMerchants().size());

        // Merchants are synced; the device language changes and its translations cannot be loaded.
        AppHost.settle();
        // The default locale is JVM-wide. launch() asserts that MainActivity still starts under
        // French, and the default is then set back to German to match the de qualifier.
        Locale.setDefault(Locale.FRENCH);
        launch();
        Locale.setDefault(Locale.GERMAN);
    }

    @Test
    public void merchantsWithoutCoordinatesAreStoredAtZero() throws Exception {
        // The JSON is written with single quotes and turned into valid JSON by replace. A null
        // Latitude and an empty Longitude are the cases under test.
        server = serve(R.string.base_settings_service, ("[{'Merchant_ID':51,'Business_Name':'Pop-up Stall','BusinessCategory_Name':'Food',"
                + "'Business_Description':'','Picture_URL':'','MobileNo':'','EmailAddress':'','CountryName':'','Location':'',"
                + "'Latitude':null,'Longitude':'','CityName':'','AddressLine':'','FacebookURL':'','TwitterURL':'','LinkedInURL':'',"
                + "'VersionNumber':1}]").replace('\'', '"'));
        // Only this reply is served, so the sync stores exactly the one merchant.
        SplashScreen splash = launch();
        List<Merchant> stored = new MerchantDAO(splash).getAllMerchants();
        assertEquals(1, stored.size());
        // A null latitude is stored as 0, and the delta of 0 demands an exact match.
        assertEquals(0, stored.get(0).getLatitude(), 0);
        // The entity converter reads the other key set (MerchantId, BusinessName and so on) and
        // likewise maps a null Longitude to 0.
        assertEquals(0, Merchant.ConvertJSONObjectToEntity(("{'MerchantId':51,'CustomerId':7,'BusinessName':'Pop-up Stall',"
                + "'Email':'','BusinessCategoryId':2,'BusinessDescription':'','PictureURL':'','MobileNumber':'','CountryName':'',"
                + "'Latitude':null,'Longitude':null}").replace('\'', '"')).getLongitude(), 0);
    }

    @Test
    public void drawerEntriesOpenTheirPagesAndBackGoesHomeThenCloses() {
        MainActivity main = AppHost.startMain();
        ListView menu = (ListView) main.findViewById(R.id.lstMenu);
        // The guest drawer has eight rows in this order. rows reads the titles from the
        // DataAdapter's items, not from the row views.
        assertEquals(Arrays.asList("Home", "About LEOcoin", "Merchant Program", "Get Started", "Video Tutorial",
                "Merchant Signup", "Merchant Login", "Download Wallet"), rows(menu));
        // pages and titles run parallel to the drawer rows. Download Wallet reuses
        // GetStartedFragment, and the Home title is empty.
        Class<?>[] pages = {MerchantSearchFragment.class, LeoCoinInfoFragment.class, BenefitsFragment.class,
                GetStartedFragment.class, VideoTutorialFragment.class, SignUpFragment.class, LoginFragment.class,
                GetStartedFragment.class};
        String[] titles = {"", "About LEOcoin", "Merchant Program", "Get Started", "Video Tutorial", "Merchant SignUp",
                "Login", "Download Wallet"};
        // Walking from the last row back to the first ends on Home. Each step also checks that the
        // highlight left the previous row.
        for (int i = pages.length - 1; i >= 0; i--) {
            assertOpens(main, menu, i, pages[i], titles[i]);
        }

        // Leaves Home for Login so the Back checks below start from a non-home page.
        assertOpens(main, menu, 6, LoginFragment.class, "Login");
        // Back on a non-home page returns to MerchantSearchFragment with row 0 highlighted, and
        // the activity stays open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MerchantSearchFragment.class, AppHost.page(main).getClass());
        assertSelected(menu, 0);
        assertFalse(main.isFinishing());
        // Back while on Home finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void loggedInDrawerEntriesOpenTheirPages() {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        ListView menu = (ListView) main.findViewById(R.id.lstMenu);
        assertEquals(Arrays.asList("Home", "About LEOcoin", "Merchant Program", "Get Started", "Video Tutorial",
                "Download Wallet", "Update Profile", "Change Password", "POS", "Invoice history", "Attach Wallet",
                "LEOcoin Account Statement", "Transfer to your Wallet", "LEOcoin Transfer Queue",
                "Activate Free LEO Membership", "My Listing", "Support", "Start Trading", "Download LC Wallet", "Logout"),
                rows(menu));
        // The logged-in screen starts with row 6, Update Profile, highlighted.
        assertSelected(menu, 6);
        // pages, positions and titles are parallel arrays. Position 8 (POS) opens CustomerFragment
        // titled Customer Information, and positions 14 and 16 both open ActivationFragment. Rows
        // 6, 12, 13 and 17 to 19 are left out of the loop.
        Class<?>[] pages = {VideoTutorialFragment.class, GetStartedFragment.class, ChangePasswordFragment.class,
                CustomerFragment.class, OrderHistoryFragment.class, WalletFragment.class, LedgerFragment.class,
                ActivationFragment.class, MerchantListPagerFragment.class, ActivationFragment.class};
        int[] positions = {4, 5, 7, 8, 9, 10, 11, 14, 15, 16};
        String[] titles = {"Video Tutorial", "Download Wallet", "Change Password", "Customer Information",
                "Invoice History", "Attach Wallet", "LEOcoin Account Statement", "Activate Free LEO Membership",
                "My Listing", "Support"};
        for (int i = 0; i < positions.length; i++) {
            assertOpens(main, menu, positions[i], pages[i], titles[i]);
        }
        // Without a verified wallet, Transfer opens Attach Wallet with its message, on its own row.
        assertOpens(main, menu, 12, WalletFragment.class, "Attach Wallet");
        // The toast gives the reason the wallet page opened in place of the transfer page.
        assertEquals("Your Wallet verification is required", ShadowToast.getTextOfLatestToast());
        // Start Trading starts an activity carrying a web address as its data, instead of
        // switching fragments.
        shadowOf(menu).performItemClick(17);
        assertEquals("https://www.exchange.example", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void languageMenuFetchesLanguagesOnceAndPickingOneShowsItsTranslations() {
        MainActivity main = AppHost.startMain();
        // The language list arrives from the backend after the options menu is built. The wait
        // ends once the submenu lists both languages.
        AppHost.waitUntil(() -> languages(main) != null && languages(main).size() == 2, 20000);
        // The fetched languages are also written to the local table, which the restarted screen
        // relies on below.
        assertEquals(2, new LanguageDAO(main).getAllLanguages().size());
        // Item 1 is the second language, titled with its native name.
        MenuItem german = languages(main).getItem(1);
        assertEquals("Deutsch", german.getTitle().toString());
        // Selecting through onMenuItemSelected with the options-panel feature takes the same path
        // as a user's tap.
        main.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, german);
        // Choosing a language restarts the screen: a new intent is started, this activity
        // finishes, and langId 2 is stored.
        AppHost.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 20000);
        assertTrue(main.isFinishing());
        assertEquals(2, prefs().getInt("langId", 0));

        // The restarted screen is translated, and its language list comes from the local table.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The network is off, so the restarted screen has to take its language list from the local
        // table filled above.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.waitUntil(() -> AppHost.page(restarted) != null && languages(restarted) != null, 5000);
        // Both the first drawer row and the home page's country button now show German text.
        assertEquals("Startseite", rows((ListView) restarted.findViewById(R.id.lstMenu)).get(0));
        assertEquals("Deutschland", ((Button) AppHost.page(restarted).getView().findViewById(R.id.btngermany)).getText().toString());
        assertEquals(2, languages(restarted).size());
        assertEquals("Deutsch", languages(restarted).findItem(2).getTitle().toString());
    }

    @Test
    public void fetchedLanguagesAreListedAndFoundUnderTheirOwnIds() throws Exception {
        // The reply offers a single language with id 3, so its position (0) and its id differ.
        server = serve(R.string.API_TABKE_LANGUAGES, "[{\"l_id\":3,\"l_language\":\"German\",\"l_language2\":\"Deutsch\","
                + "\"Country_id\":62,\"Active\":\"true\",\"Sort\":1}]");
        MainActivity main = AppHost.startMain();
        AppHost.waitUntil(() -> languages(main) != null && languages(main).size() == 1, 20000);
        // Item 0 has id 3, which shows that menu item ids are the language ids and not list
        // positions.
        assertEquals(3, languages(main).getItem(0).getItemId());
        // The stored row is found by its l_language value, not by its native name.
        assertEquals(3, new LanguageDAO(main).getLanguageByLanguageName("German").getL_id());
    }

    @Test
    public void languageChoiceOfflineTellsTheUser() {
        // The network is off before the screen is built, so the language fetch fails at once.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = AppHost.startMain();
        // The submenu is still built, only empty.
        AppHost.waitUntil(() -> languages(main) != null, 5000);
        assertEquals("Internet connection failed to load languages", ShadowToast.getTextOfLatestToast());
        assertEquals(0, languages(main).size());
        // Clicking item id 2 with no languages listed fails with a toast, and the screen stays
        // open.
        shadowOf(main).clickMenuItem(2);
        assertEquals("Internet connection failed to load translation", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void updatingServiceStoresNewerMerchantsEveryHalfHour() throws Exception {
        MainActivity main = AppHost.startMain();
        // MainActivity starts MerchantUpdatingService. Building the service from that intent and
        // calling startCommand runs its schedule on the main looper, which the test then advances
        // by hand.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(MerchantUpdatingService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MerchantUpdatingService.class, started).create().startCommand(0, 1);
        MerchantDAO merchants = new MerchantDAO(main);

        // After 29 minutes nothing has been fetched. One more minute reaches the 30-minute mark,
        // and the first refresh fills the empty table with all 9 merchants.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertEquals(0, merchants.getAllMerchants().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        AppHost.waitUntil(() -> merchants.getAllMerchants().size() == 9, 20000);

        // Changes merchant 8's business name on the backend through the profile service, so the
        // next refresh has a newer record to store.
        JSONObject profile = new JSONObject().put("BusinessName", "Thames Corner Shop Ltd").put("BusinessCategoryId", 2)
                .put("Language", 1).put("Email", "owner@thamescorner.example").put("CurrencyID", 1);
        String reply = new HttpRequest(main.getString(R.string.profile_base_url) + main.getString(R.string.updateMerchantProfile),
                "seed-token-thamesshop", profile, main).send();
        // The reply itself is the assertion message, so a failed update shows the backend's
        // answer.
        assertTrue(reply, reply.contains("\"HasError\":false"));
        // Another 30 minutes triggers the second refresh. It replaces the name in place, and the
        // count stays at 9, so no duplicate row is added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        AppHost.waitUntil(() -> "Thames Corner Shop Ltd".equals(name(merchants, 8)), 20000);
        assertEquals(9, merchants.getAllMerchants().size());
    }

    /** Stops the backend stand-in and answers the service on its port with a reply holding value. */
    private static HttpServer serve(int service, String value) throws Exception {
        // Settling first takes the backend off port 18080 so this server can bind to it.
        AppHost.settle();
        // The reply keeps the backend's envelope: HasError false, an empty Msg, and value as a
        // string in the first EntityDictionary entry's Value. Callers therefore pass JSON already
        // encoded as text.
        byte[] reply = new JSONObject().put("HasError", false).put("Msg", "").put("EntityDictionary",
                new JSONArray().put(new JSONObject().put("Value", value))).toString().getBytes(StandardCharsets.UTF_8);
        // Listens on loopback only. A backlog of 0 asks for the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        // The path comes from the service's string resource, and HttpServer matches it as a
        // prefix. Every request gets the same bytes, built once above.
        server.createContext("/" + app().getString(service), exchange -> {
            // The length is declared up front, so the body goes out with a fixed Content-Length.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        // The caller owns the running server and has to stop it, which tearDown does through the
        // server field.
        server.start();
        return server;
    }

    /** Launches SplashScreen and waits until it opens MainActivity. */
    private static SplashScreen launch() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // 20 seconds leaves room for a first-run sync before the hand-off. The started intent is
        // consumed, so later peeks see only newer ones.
        AppHost.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        return splash;
    }

    /** Clicks a drawer row and checks the page, the action bar title and the highlighted row. */
    private static void assertOpens(MainActivity main, ListView menu, int row, Class<?> page, String title) {
        // performItemClick runs the list's click listener as a user's tap would.
        shadowOf(menu).performItemClick(row);
        assertEquals(page, AppHost.page(main).getClass());
        assertEquals(title, String.valueOf(main.getActionBar().getTitle()));
        assertSelected(menu, row);
    }

    /**
     * Exactly one row, the highlighted one, may show white text, and every other row must not.
     * Each row is built fresh with a null convertView.
     */
    private static void assertSelected(ListView menu, int row) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            int color = ((TextView) menu.getAdapter().getView(i, null, menu)).getCurrentTextColor();
            assertEquals("row " + i, i == row, color == Color.WHITE);
        }
    }

    private static List<String> rows(ListView menu) {
        List<String> rows = new ArrayList<String>();
        DataAdapter adapter = (DataAdapter) menu.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getDataItem(i).getTitle());
        }
        return rows;
    }

    /** The language submenu of the page's options menu, or null before the menu is built. */
    private static SubMenu languages(MainActivity main) {
        // getOptionsMenu is null until the options menu is created, which is why callers poll this
        // method.
        Menu menu = shadowOf(main).getOptionsMenu();
        return menu == null || menu.findItem(R.id.header_language) == null ? null
                : menu.findItem(R.id.header_language).getSubMenu();
    }

    /**
     * Scans the stored merchants for the id and returns null when none matches, which keeps a wait
     * polling.
     */
    private static String name(MerchantDAO merchants, long id) {
        for (Merchant m : merchants.getAllMerchants()) {
            if (m.getMerchantId() == id) {
                return m.getBusinessName();
            }
        }
        return null;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The tests read app state such as oldISO and langId from MyPrefs in private mode.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }
}
