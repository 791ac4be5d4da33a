/*
 * Robolectric tests for the merchant directory: search, results rows, the map, the translated info
 * pages and the video tutorials. Each test starts a freshly seeded backend and grants permissions;
 * settle in tearDown drains background work and frees the port. Most tests go through syncedMain,
 * which follows SplashScreen into MainActivity so the merchants are stored locally. Helpers then
 * read the fragment in the content frame, build result rows from the adapter, and tap map markers
 * by their screen positions. Started intents are taken one at a time through nextStarted.
 */
package melvero.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melvero.common.entity.MerchantList;
import melvero.dataaccess.implementation.TranslationDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 to 10: merchant search, results list, map, About / Merchant Program / Get Started, videos. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
        AppHost.grantDeclaredPermissions();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the next test can bind the same port.
        AppHost.settle();
    }

    /** Launches from SplashScreen, which stores the merchants, and returns MainActivity on Home. */
    private static MainActivity syncedMain() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // The wait ends when SplashScreen starts its next activity, which is taken as the sign
        // that its sync is done. Unlike startMain, this does not wait for MainActivity's own
        // background tasks.
        AppHost.waitUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null, 20000);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppHost.waitUntil(() -> AppHost.page(main) != null, 5000);
        return main;
    }

    /** Picks German in the language menu, as a user does, and returns the restarted MainActivity. */
    private static MainActivity germanMain() {
        MainActivity main = AppHost.startMain();
        // Menu item 2 is German. The wait ends once the local store holds a page 1 translation,
        // and a new MainActivity is then built so it loads with the translations; the first
        // activity is left as it is.
        shadowOf(main).clickMenuItem(2);
        AppHost.waitUntil(() -> !new TranslationDAO(main).getTranslationByPageId(1).isEmpty(), 20000);
        return AppHost.startMain();
    }

    private static View view(MainActivity main, int id) {
        // Throws NullPointerException if no page is shown yet, so callers wait for the page before
        // using this.
        return AppHost.page(main).getView().findViewById(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows the results page shows (its MerchantList lives in the pager). */
    private static List<View> resultRows(MainActivity main) {
        // The first wait is for the results page; the second is for the pager to create its list,
        // because listOf returns null until then.
        AppHost.waitUntil(() -> AppHost.page(main) instanceof MerchantListPagerFragment, 5000);
        AppHost.waitUntil(() -> listOf(main) != null, 5000);
        ListView list = listOf(main);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes each row a fresh view, so every adapter item is built and
            // checked, not just the rows on screen.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The list the pager on the current page shows. */
    private static ListView listOf(MainActivity main) {
        ViewGroup pager = (ViewGroup) view(main, R.id.vouchersPager);
        // Returning null while the pager has no page lets waitUntil keep polling.
        if (pager.getChildCount() == 0) {
            return null;
        }
        // The pager's first child is a page whose first child is the ListView.
        return (ListView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
    }

    private static List<String> names(List<View> rows) {
        List<String> names = new ArrayList<String>();
        for (View row : rows) {
            names.add(text(row, R.id.txtBusinessName));
        }
        return names;
    }

    /** The map page's MapView. */
    private static MapView mapView(MerchantMapFragment map) {
        return (MapView) map.getView().findViewById(R.id.bmapView);
    }

    /** Taps the map where the stand-in draws the marker (its image stands on its position). */
    private static void tap(MapView mapView, Marker marker) {
        MapStatus status = mapView.getMap().getMapStatus();
        // Pixels per degree, with 256 pixels across 360 degrees at zoom 0 and double that at each
        // step. At zoom 15 that is 256 × 32768 / 360 ≈ 23302, so a marker 0.001° east of the
        // centre lies about 23 px right of the middle.
        double ppd = 256 * Math.pow(2, status.zoom) / 360;
        float x = (float) (mapView.getWidth() / 2.0 + (marker.getPosition().longitude - status.target.longitude) * ppd);
        // Screen y grows downward, so latitude is subtracted. The extra 2 px up moves the tap onto
        // the marker image, which stands on top of its position.
        float y = (float) (mapView.getHeight() / 2.0 - (marker.getPosition().latitude - status.target.latitude) * ppd) - 2;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap rather than a drag.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Marker marker(BaiduMap map, String title) {
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        // The message gives the marker count, so an empty map is easy to tell apart from a wrong
        // title.
        throw new AssertionError("no marker " + title + " among " + map.getMarkers().size());
    }

    private static List<String> titles(BaiduMap map) {
        List<String> titles = new ArrayList<String>();
        for (Marker m : map.getMarkers()) {
            titles.add(m.getTitle());
        }
        // Sorting makes the comparison independent of the order in which markers were added.
        java.util.Collections.sort(titles);
        return titles;
    }

    /** The page a web view shows; data given to plain loadData is read as a data URL (cut at '#', %-decoded). */
    private static String shown(View page, int id) {
        ShadowWebView web = shadowOf((WebView) page.findViewById(id));
        // Data passed with a base URL is returned as given. Plain loadData is read as a data URL,
        // whose part after the scheme loses everything from '#' on, is %-decoded and keeps a
        // leading comma; the tests only check endsWith, so the comma does not matter.
        return web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                : Uri.parse("data:," + web.getLastLoadData().data).getSchemeSpecificPart();
    }

    private static Intent nextStarted(MainActivity main) {
        // Each call removes one intent, so repeated calls see the activities started in order.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull("no activity started", started);
        return started;
    }

    // ---- Job 4: merchant search ----

    @Test
    public void searchByCategoryOpensItsMerchants() {
        MainActivity main = syncedMain();
        Spinner categories = (Spinner) view(main, R.id.categorySpinner);
        AppHost.waitUntil(() -> categories.getAdapter() != null, 20000);
        // Seven entries: the "Category" placeholder and six categories. The name field suggests
        // all nine stored merchants.
        assertEquals(7, categories.getAdapter().getCount());
        AutoCompleteTextView name = (AutoCompleteTextView) view(main, R.id.txtBusinessName);
        assertEquals(9, name.getAdapter().getCount());
        categories.setSelection(3);
        // An always-true condition with no timeout just idles the looper once. This lets the
        // spinner's selection reach the page before Search is clicked.
        AppHost.waitUntil(() -> true, 0);
        view(main, R.id.btnSearch).performClick();
        assertEquals(Arrays.asList("Hotel Ljubljanica"), names(resultRows(main)));
    }

    /** Next visit: categories from the local cache; the "Category" placeholder means any; name, location, country. */
    @Test
    public void cachedCategoriesPlaceholderLocationAndCountryButtons() {
        MainActivity main = syncedMain();
        // Waiting for the first visit to load its categories fills the local cache that the
        // reopened page reads.
        AppHost.waitUntil(() -> ((Spinner) view(main, R.id.categorySpinner)).getAdapter() != null, 20000);
        main.openPage(0);
        Spinner categories = (Spinner) view(main, R.id.categorySpinner);
        assertEquals(7, categories.getAdapter().getCount());
        assertEquals("Category", categories.getAdapter().getItem(0));
        assertEquals("Travel", categories.getAdapter().getItem(6));
        AppHost.waitUntil(() -> true, 0);
        view(main, R.id.btnSearch).performClick();
        // With only the placeholder selected, nothing is filtered, and all nine merchants are
        // listed.
        assertEquals(9, resultRows(main).size());

        main.openPage(0);
        categories = (Spinner) view(main, R.id.categorySpinner);
        categories.setSelection(2);
        AppHost.waitUntil(() -> true, 0);
        ((TextView) view(main, R.id.txtBusinessName)).setText("books");
        ((TextView) view(main, R.id.txtBusinesslocation)).setText("Manchester");
        view(main, R.id.btnSearch).performClick();
        // Category, name and location are combined, and only one merchant matches all three.
        assertEquals(Arrays.asList("Mancunian Books"), names(resultRows(main)));

        main.openPage(0);
        // Reopening the search page must drop the results page's MerchantList fragment from the
        // manager.
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof MerchantList));
        AppHost.waitUntil(() -> true, 0);
        view(main, R.id.btnpakistan).performClick();
        // The country button searches on its own, without the Search button.
        assertEquals(Arrays.asList("Karachi Textiles", "Lahore Spice House"), names(resultRows(main)));
    }

    // ---- Job 5: search results list ----

    @Test
    public void resultRowShowsMerchantWithDialogToggleLinksAndMap() {
        MainActivity main = syncedMain();
        ((TextView) view(main, R.id.txtBusinessName)).setText("Spree");
        view(main, R.id.btnSearch).performClick();
        View row = resultRows(main).get(0);
        assertEquals("Spree Kaffeehaus", text(row, R.id.txtBusinessName));
        assertEquals("Restaurant", text(row, R.id.txtBusinessCategory));
        // This merchant has no LinkedIn link, so its button is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.btnLinkedln).getVisibility());

        row.findViewById(R.id.btnBusinessDescription).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Spree Kaffeehaus", text(dialog.findViewById(android.R.id.content), R.id.title));
        assertEquals("Friedrichstrasse 10, Berlin, Germany", text(dialog.findViewById(android.R.id.content), R.id.countryName));
        dialog.dismiss();

        row.findViewById(R.id.tlBusinessEmail).performClick();
        // The email and phone labels toggle: tapping one shows its value and hides the other.
        assertEquals(View.GONE, row.findViewById(R.id.txtBusinessPhone).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtBusinessEmail).getVisibility());
        row.findViewById(R.id.tlBusinessPhone).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtBusinessPhone).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.txtBusinessEmail).getVisibility());

        row.findViewById(R.id.txtBusinessPhone).performClick();
        Intent dial = nextStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+4930123456", dial.getDataString());
        row.findViewById(R.id.txtBusinessEmail).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, so the mail address is read
        // from that.
        Intent mail = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("info@spree-kaffeehaus.example", mail.getData().getSchemeSpecificPart());
        row.findViewById(R.id.btnFacebook).performClick();
        Intent facebook = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("http://www.facebook.com/spreekaffeehaus", facebook.getDataString());

        row.findViewById(R.id.btnViewOnMap).performClick();
        AppHost.waitUntil(() -> AppHost.page(main) instanceof MerchantMapFragment, 5000);
        MerchantMapFragment map = (MerchantMapFragment) AppHost.page(main);
        // Opening the map from a row shows only that merchant's marker.
        assertEquals(Arrays.asList("Spree Kaffeehaus"), titles(mapView(map).getMap()));
    }

    @Test
    public void searchWithoutMatchShowsNoRecordsRow() {
        MainActivity main = syncedMain();
        ((TextView) view(main, R.id.txtBusinessName)).setText("Nowhere Diner");
        view(main, R.id.btnSearch).performClick();
        List<View> rows = resultRows(main);
        assertEquals(1, rows.size());
        // An empty result is one row with a text that starts with a line break, not an empty list.
        assertEquals("\nNo records found", text(rows.get(0), R.id.txtEmptyRow));
    }

    // ---- Job 6: merchant map ----

    @Test
    public void mapShowsMarkersBannerListViewAndLocateMe() {
        MainActivity main = syncedMain();
        view(main, R.id.btngermany).performClick();
        // Waiting for the results ensures the Map View button acts on the Germany search.
        resultRows(main);
        view(main, R.id.map_view_button).performClick();
        AppHost.waitUntil(() -> AppHost.page(main) instanceof MerchantMapFragment, 5000);
        MerchantMapFragment map = (MerchantMapFragment) AppHost.page(main);
        MapView mapView = mapView(map);
        // tap places touches from the view's size, so the map needs to be laid out first.
        AppHost.waitUntil(() -> mapView.getWidth() > 0, 5000);
        assertEquals(Arrays.asList("Isar Elektronik", "Spree Kaffeehaus"), titles(mapView.getMap()));

        tap(mapView, marker(mapView.getMap(), "Spree Kaffeehaus"));
        View banner = map.getView().findViewById(R.id.add_redeem_info_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Spree Kaffeehaus", text(banner, R.id.title_textview));
        assertEquals("Berlin,Germany", text(banner, R.id.city_textview));
        banner.findViewById(R.id.twitter_bttn).performClick();
        assertEquals("http://twitter.com/spreekaffee", nextStarted(main).getDataString());
        tap(mapView, marker(mapView.getMap(), "Isar Elektronik"));
        // Tapping another marker refills the same banner, showing that merchant's LinkedIn button.
        assertEquals(View.VISIBLE, banner.findViewById(R.id.linkedin_bttn).getVisibility());
        tap(mapView, marker(mapView.getMap(), "Spree Kaffeehaus"));
        // Going back to the first merchant shows its own buttons again, so the banner is rebuilt
        // on every tap.
        assertEquals(View.VISIBLE, banner.findViewById(R.id.addRedeem_bttn).getVisibility());
        assertEquals(View.VISIBLE, banner.findViewById(R.id.twitter_bttn).getVisibility());

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        // A last known network location is all that locate-me reads here; the map must then centre
        // on it at zoom 15.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        map.getView().findViewById(R.id.locate_me_bttn).performClick();
        assertEquals(51.5, mapView.getMap().getMapStatus().target.latitude, 1e-9);
        assertEquals(-0.12, mapView.getMap().getMapStatus().target.longitude, 1e-9);
        assertEquals(15f, mapView.getMap().getMapStatus().zoom, 0);

        map.getView().findViewById(R.id.list_view_button).performClick();
        // The list button goes back to the same Germany results.
        assertEquals(Arrays.asList("Isar Elektronik", "Spree Kaffeehaus"), names(resultRows(main)));
    }

    /** "Map View" after a name search keeps the name; locate-me without any fix leaves the map as it is. */
    @Test
    public void mapKeepsNameSearchAndLocateMeWithoutFixStays() {
        MainActivity main = syncedMain();
        ((TextView) view(main, R.id.txtBusinessName)).setText("Spree");
        view(main, R.id.btnSearch).performClick();
        resultRows(main);
        view(main, R.id.map_view_button).performClick();
        AppHost.waitUntil(() -> AppHost.page(main) instanceof MerchantMapFragment, 5000);
        MerchantMapFragment map = (MerchantMapFragment) AppHost.page(main);
        BaiduMap baiduMap = mapView(map).getMap();
        assertEquals(Arrays.asList("Spree Kaffeehaus"), titles(baiduMap));
        MapStatus before = baiduMap.getMapStatus();
        map.getView().findViewById(R.id.locate_me_bttn).performClick();
        // With no location fix, the status must stay the same. The strings are compared because
        // MapStatus is not known to define equals.
        assertEquals(before.toString(), baiduMap.getMapStatus().toString());
    }

    // ---- Jobs 7, 8, 9: About LEOcoin, Merchant Program, Get Started / Download Wallet ----

    @Test
    public void aboutLeocoinShowsTranslatedLabels() {
        MainActivity main = germanMain();
        main.openPage(1);
        assertTrue(AppHost.page(main) instanceof LeoCoinInfoFragment);
        assertEquals("Die Kryptowährung der Wahl für Unternehmer", text(AppHost.page(main).getView(), R.id.entrepreneur_text));
        assertEquals("SICHER", text(AppHost.page(main).getView(), R.id.secure_text));
        assertEquals("LEOcoin", text(AppHost.page(main).getView(), R.id.leocoin_text));
        // The description web view holds whole HTML, and only its closing tags are checked.
        assertTrue(shown(AppHost.page(main).getView(), R.id.description_text).endsWith("</p></body></html>"));
    }

    @Test
    public void merchantProgramShowsTranslatedLabels() {
        MainActivity main = germanMain();
        main.openPage(2);
        assertTrue(AppHost.page(main) instanceof BenefitsFragment);
        assertEquals("Warum LEOcoin-Händler?", text(AppHost.page(main).getView(), R.id.good_heading));
        assertEquals("KEINE RÜCKBUCHUNGEN", text(AppHost.page(main).getView(), R.id.fast_payments1));
        assertTrue(shown(AppHost.page(main).getView(), R.id.good_description).endsWith("</p></body></html>"));
    }

    @Test
    public void getStartedShowsTranslatedLabelsAndButtonsOpenLinksAndSearch() {
        MainActivity main = germanMain();
        main.openPage(3);
        View page = AppHost.page(main).getView();
        assertEquals("Los geht's", text(page, R.id.get_started_label));
        assertEquals("Wallet herunterladen", text(page, R.id.download_wallet));
        // This body ends in English while the labels are German.
        assertTrue(shown(page, R.id.get_leocoins_webview).endsWith("10% to 20% per annum as stake reward.</p></body></html>"));
        page.findViewById(R.id.btn_download).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=org.example.wallet", nextStarted(main).getDataString());
        page.findViewById(R.id.twitter).performClick();
        assertEquals("https://twitter.com/ExampleWalletTeam", nextStarted(main).getDataString());

        // Page 7 shows the same fragment under the "Download Wallet" title, and its search button
        // goes to the search page.
        main.openPage(7);
        assertTrue(AppHost.page(main) instanceof GetStartedFragment);
        assertEquals("Download Wallet", main.getActionBar().getTitle());
        AppHost.page(main).getView().findViewById(R.id.btn_search).performClick();
        assertTrue(AppHost.page(main) instanceof MerchantSearchFragment);
    }

    // ---- Job 10: video tutorials ----

    @Test
    public void videoTutorialOpensPlayVideoWithItsUrl() {
        MainActivity main = AppHost.startMain();
        main.openPage(4);
        ListView list = (ListView) view(main, R.id.listView);
        // The loop keeps the row whose title matches, so the test does not depend on the order of
        // the rows.
        assertEquals(2, list.getAdapter().getCount());
        View signUp = null;
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("Sign up process".equals(text(row, android.R.id.text1))) {
                signUp = row;
            }
        }
        assertNotNull(signUp);
        signUp.findViewById(R.id.tutorialVideo).performClick();
        Intent play = nextStarted(main);
        assertEquals(PlayVideo.class.getName(), play.getComponent().getClassName());
        assertEquals("http://view.vzaar.com/8648425/player", play.getStringExtra("STRING_I_NEED"));
        PlayVideo video = Robolectric.buildActivity(PlayVideo.class, play).setup().get();
        // Building PlayVideo from the started intent shows that it loads the URL passed in the
        // STRING_I_NEED extra.
        assertEquals("http://view.vzaar.com/8648425/player", shadowOf((WebView) video.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
