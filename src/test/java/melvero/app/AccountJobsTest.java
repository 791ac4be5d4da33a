/*
 * Robolectric tests that drive MainActivity through the account pages against a backend restarted
 * before each test. Each test opens a page through AppHost, types into fields found by id, and
 * taps views. It then waits for the toasts, MyPrefs values or page changes that follow a backend
 * answer; checks that fail before any request are asserted without waiting. The nested Gallery
 * provider answers media queries, and helpers reply to the chooser and crop intents the app
 * starts.
 */
package melvero.app;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;
import melvero.app.helper.HttpRequest;
import melvero.app.helper.WorkaroundMapFragmentBaidu;
import melvero.dataaccess.helper.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11-17 and 27: sign-up, registration, its Thanks page, login, logout, profile, password, my listing. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Each test gets a freshly started backend and the manifest's permissions. Gallery is
     * registered under the "media" authority so the gallery URIs used below resolve to it.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
        AppHost.grantDeclaredPermissions();
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    @After
    public void tearDown() {
        // registrationWithoutCategoriesAsksForOne relies on a settled host having no backend;
        // setUp starts it again for the next test.
        AppHost.settle();
    }

    // ---- job 11: merchant sign-up ----

    @Test
    public void signUpStoresEmailAndOpensRegistration() {
        MainActivity main = AppHost.startMain();
        // Page 5 is the sign-up page, as the instanceof check confirms.
        main.openPage(5);
        Fragment signUp = AppHost.page(main);
        assertTrue(signUp instanceof SignUpFragment);
        text(signUp, R.id.sign_up_email_edit_text, "new.shop@example.com");
        signUp.getView().findViewById(R.id.btn_join_now).performClick();
        // The e-mail is saved under the "email" key and also prefilled into the registration
        // form's e-mail field.
        assertEquals("new.shop@example.com", prefs(main).getString("email", null));
        Fragment form = AppHost.page(main);
        assertTrue(form instanceof MerchantRegistrationFragment);
        assertEquals("new.shop@example.com", field(form, R.id.merchantEmailInput).getText().toString());
        assertFalse(locationListeners(main).isEmpty());   // no fix known: the form asks for updates
        // Leaving the form must unregister its location listener, so updates stop once the form is
        // gone.
        main.openPage(0);
        AppHost.page(main);
        assertTrue(locationListeners(main).isEmpty());
    }

    @Test
    public void signUpMarksBlankAndMalformedEmail() {
        MainActivity main = AppHost.startMain();
        main.openPage(5);
        Fragment signUp = AppHost.page(main);
        // The first click has an empty field and expects the blank message. The second uses an
        // address with no top-level part and expects the malformed message.
        signUp.getView().findViewById(R.id.btn_join_now).performClick();
        assertEquals("Can not leave blank", String.valueOf(field(signUp, R.id.sign_up_email_edit_text).getError()));
        text(signUp, R.id.sign_up_email_edit_text, "new.shop@example");
        signUp.getView().findViewById(R.id.btn_join_now).performClick();
        assertEquals("Wrong email address", String.valueOf(field(signUp, R.id.sign_up_email_edit_text).getError()));
        // Neither attempt may store the e-mail or leave the sign-up page.
        assertFalse(prefs(main).contains("email"));
        assertTrue(AppHost.page(main) instanceof SignUpFragment);
    }

    // ---- job 12: merchant registration ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the start runs
    public void registrationCreatesMerchantAndOpensThanks() throws Exception {
        MainActivity main = registrationForm("new.shop@example.com");
        Fragment form = AppHost.page(main);
        Spinner category = (Spinner) form.getView().findViewById(R.id.businessCategoryInput);
        // Categories load asynchronously from the backend, so the spinner's adapter is polled for
        // up to ten seconds before it is used.
        AppHost.waitUntil(() -> category.getAdapter() != null, 10000);
        // Seven entries, with position 3 reading Hotel. The profile check at the end expects
        // BusinessCategoryId 3 for this choice.
        assertEquals(7, category.getAdapter().getCount());
        category.setSelection(3);
        assertEquals("Hotel", category.getSelectedItem().toString());

        chooseCountry(form, "United Kingdom");
        Spinner state = (Spinner) form.getView().findViewById(R.id.stateInput);
        // Choosing the United Kingdom loads four state entries. Position 1 is expected to be saved
        // as StateID 2.
        assertEquals(4, state.getAdapter().getCount());
        state.setSelection(1);
        // The country's dialling code goes into the mobile label and is prepended to the typed
        // number: 2079460000 is expected back as +442079460000.
        assertEquals("Business Mobile Number(+44)", ((TextView) form.getView().findViewById(R.id.mobileNumberLabel)).getText().toString());

        // a tap on the map pins the location
        WorkaroundMapFragmentBaidu mapFragment = (WorkaroundMapFragmentBaidu) form.getChildFragmentManager().findFragmentById(R.id.map);
        // A touch at (300, 120) must add exactly one marker and recentre the map on it; the two
        // positions are compared to 1e-9.
        tap(mapFragment.getMapView(), 300, 120);
        BaiduMap map = mapFragment.getBaiduMap();
        assertEquals(1, map.getMarkers().size());
        assertEquals(map.getMarkers().get(0).getPosition().latitude, map.getMapStatus().target.latitude, 1e-9);

        // the logo: gallery, then crop
        form.getView().findViewById(R.id.upload).performClick();
        // This URI makes Gallery return a row with both _data and _display_name, and the label
        // shows the display name.
        chooseFromGallery(main, "content://media/external/images/media/42");
        assertEquals("shop-logo.jpg", ((TextView) form.getView().findViewById(R.id.uploadFileLabel)).getText().toString());
        // The crop step writes a JPEG to the agreed file and returns OK, after which the form
        // reports the upload by toast.
        cropResult(main);
        assertEquals("Logo upload successfully", ShadowToast.getTextOfLatestToast());

        // the terms dialog
        CheckBox terms = (CheckBox) form.getView().findViewById(R.id.termCheck);
        // Tapping the terms box shows the dialog under the tag agreeMerchant.
        // executePendingTransactions makes the show, and later the dismiss, take effect before the
        // lookups.
        terms.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        DialogFragment agree = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("agreeMerchant");
        assertTrue(((TextView) agree.getDialog().findViewById(R.id.termsText)).getText().length() > 0);
        agree.getDialog().findViewById(R.id.btnAgree).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("agreeMerchant"));
        assertTrue(terms.isChecked());

        ((CheckBox) form.getView().findViewById(R.id.noSponsorCheck)).performClick();
        text(form, R.id.userNameInput, "riversidecafe");
        // The password has all four required character classes and does not contain the user name.
        text(form, R.id.passwordInput, "River#2024cafe");
        text(form, R.id.confirmPasswordInput, "River#2024cafe");
        text(form, R.id.businessNameInput, "Riverside Cafe");
        text(form, R.id.merchantMobileInput, "2079460000");
        text(form, R.id.descriptionInput, "Coffee and cake.");
        text(form, R.id.geoAddressInput, "3 Riverside, York");
        form.getView().findViewById(R.id.next).performClick();
        // Submitting calls the backend, so the switch to the thanks page is awaited rather than
        // asserted at once.
        AppHost.waitUntil(() -> AppHost.page(main) instanceof RegistrationCompleteFragment, 10000);

        String token = prefs(main).getString("token", null);
        assertEquals("Riverside Cafe", prefs(main).getString("businessname", null));
        // The stored token fetches the merchant profile directly from the backend. The profile
        // JSON sits as a string in the Value of the first EntityDictionary entry, hence the nested
        // parse.
        JSONObject profile = new JSONObject(new JSONObject(call("getMerchantProfile", token))
                .getJSONArray("EntityDictionary").getJSONObject(0).getString("Value"));
        assertEquals("Riverside Cafe", profile.getString("BusinessName"));
        assertEquals("+442079460000", profile.getString("MobileNumber"));
        assertEquals(3, profile.getInt("BusinessCategoryId"));
        assertEquals(2, profile.getInt("StateID"));
        // The uploaded logo is saved as a file address served by the local backend.
        assertTrue(profile.getString("PictureURL").startsWith("http://127.0.0.1:18080/files/"));
        // A successful registration also logs the user in, which shows as Logout in the drawer.
        assertTrue(menu(main).contains("Logout"));
    }

    @Test
    public void registrationMarksEachInvalidField() {
        MainActivity main = registrationForm("new.shop@example.com");
        Fragment form = AppHost.page(main);
        // Clearing the prefilled e-mail leaves every check failing at once. One click reports the
        // unread terms by toast and sets an error on each field.
        text(form, R.id.merchantEmailInput, "");
        form.getView().findViewById(R.id.next).performClick();
        assertEquals("Kindly read Terms and Conditions", ShadowToast.getTextOfLatestToast());
        assertEquals("Please enter your sponsor name.", error(form, R.id.sponsorInput));
        assertEquals("Please enter your business name.", error(form, R.id.businessNameInput));
        assertEquals("Please enter your business Description.", error(form, R.id.descriptionInput));
        assertEquals("Please enter your business number.", error(form, R.id.merchantMobileInput));
        assertEquals("Please enter your business number.", error(form, R.id.geoAddressInput));
        assertEquals("Please enter your business email.", error(form, R.id.merchantEmailInput));
        assertEquals("Password should not contain username", error(form, R.id.userNameInput));
        assertEquals("Password does not meet criteria", error(form, R.id.passwordInput));

        // Second round: a three-letter user name and two different passwords, so the length and
        // match errors replace the earlier ones.
        text(form, R.id.userNameInput, "abc");
        text(form, R.id.passwordInput, "weakpass");
        text(form, R.id.confirmPasswordInput, "weakpass2");
        form.getView().findViewById(R.id.next).performClick();
        assertEquals("Username minimum length is 5 characters", error(form, R.id.userNameInput));
        assertEquals("Password does not match", error(form, R.id.passwordInput));
        assertEquals("Password does not match", error(form, R.id.confirmPasswordInput));
        // "shop(1" has six characters, so the user name error goes. The form still stays, since
        // the terms box is still unticked.
        text(form, R.id.userNameInput, "shop(1");
        form.getView().findViewById(R.id.next).performClick();
        assertNull(error(form, R.id.userNameInput));
        assertTrue(AppHost.page(main) instanceof MerchantRegistrationFragment);
    }

    @Test
    public void registrationRulesAndBackendRefusals() {
        // fillForm uses a user name the backend already holds (the one the login tests use), so
        // the submit is refused by the backend.
        MainActivity main = registrationForm("dup@example.com");
        Fragment form = AppHost.page(main);
        Spinner category = (Spinner) form.getView().findViewById(R.id.businessCategoryInput);
        AppHost.waitUntil(() -> category.getAdapter() != null, 10000);
        category.setSelection(2);
        fillForm(form);

        // no country chosen yet
        form.getView().findViewById(R.id.next).performClick();
        // The country check is local, so the toast is asserted without waiting.
        assertEquals("Please select country", ShadowToast.getTextOfLatestToast());

        // a taken user name: the backend's message
        chooseCountry(form, "United Kingdom");
        form.getView().findViewById(R.id.next).performClick();
        // The refusal text comes from the backend, no token is stored and the form stays open.
        AppHost.waitUntil(() -> "User name thamesshop is already taken".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(prefs(main).contains("token"));
        assertTrue(AppHost.page(main) instanceof MerchantRegistrationFragment);
    }

    @Test
    public void registrationWithoutCategoriesAsksForOne() {
        MainActivity main = AppHost.startMain();
        AppHost.settle();   // the backend is gone: the form's categories never load
        main.openPage(5);
        Fragment signUp = AppHost.page(main);
        text(signUp, R.id.sign_up_email_edit_text, "new.shop@example.com");
        signUp.getView().findViewById(R.id.btn_join_now).performClick();
        Fragment form = AppHost.page(main);
        fillForm(form);
        ((Spinner) form.getView().findViewById(R.id.countryInput)).setSelection(1);
        form.getView().findViewById(R.id.next).performClick();
        // With no category list loaded, the form asks for a category before anything else.
        assertEquals("Please select appropriate Business Category", ShadowToast.getTextOfLatestToast());
    }

    // ---- job 13: registration complete ----

    @Test
    public void registrationCompletePageAndLinks() {
        MainActivity main = AppHost.startMain();
        // Page -12 opens the completion page directly, without a registration.
        main.openPage(-12);
        Fragment thanks = AppHost.page(main);
        assertTrue(thanks instanceof RegistrationCompleteFragment);
        assertEquals("Congratulations!", ((TextView) thanks.getView().findViewById(R.id.congrats)).getText().toString());
        assertEquals("Thank you, your registration has been completed.", ((TextView) thanks.getView().findViewById(R.id.ticketNumber)).getText().toString());
        ShadowActivity shadow = shadowOf(main);
        // Drains any activity already started, so each getNextStartedActivity below returns the
        // intent from its own tap.
        shadow.getNextStartedActivity();
        int[] links = {R.id.twitter, R.id.reddit, R.id.facebook, R.id.leoMember, R.id.google, R.id.youtube};
        String[] hosts = {"twitter.com", "www.reddit.com", "www.facebook.com", "portal.example", "plus.google.com", "www.youtube.com"};
        // Each link must fire an ACTION_VIEW intent whose host matches the entry at the same index
        // in hosts.
        for (int i = 0; i < links.length; i++) {
            thanks.getView().findViewById(links[i]).performClick();
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(hosts[i], intent.getData().getHost());
        }
        // The banner leads to the login page.
        thanks.getView().findViewById(R.id.banner).performClick();
        assertTrue(AppHost.page(main) instanceof LoginFragment);
    }

    // ---- job 14: login ----

    @Test
    public void loginStoresTokenAndOpensUpdateProfile() throws Exception {
        // loggedInMain logs into an account the backend already holds and returns the activity on
        // the page the login opens.
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        String token = prefs(main).getString("token", null);
        assertNotNull(token);
        // Asks the backend whether the stored token is live; HasError false means it is accepted.
        assertFalse(new JSONObject(call("token_check_service_path", token)).getBoolean("HasError"));
        assertTrue(AppHost.page(main) instanceof MerchantProfileFragment);
        assertEquals("Update Profile", main.getActionBar().getTitle().toString());
        assertTrue(menu(main).contains("Logout"));
        assertFalse(menu(main).contains("Merchant Login"));
    }

    @Test
    public void loginMarksBlankFieldsAndRefusesWrongPassword() {
        MainActivity main = AppHost.startMain();
        main.openPage(6);
        Fragment login = AppHost.page(main);
        // One click marks both blank fields, each with its own message.
        login.getView().findViewById(R.id.loginbtn).performClick();
        assertEquals("Please enter your username", error(login, R.id.username));
        assertEquals("Please enter your password", error(login, R.id.password));
        text(login, R.id.username, "thamesshop");
        // The password is off by one digit; the backend refuses it, so the toast is awaited.
        text(login, R.id.password, "Thames@2025");
        login.getView().findViewById(R.id.loginbtn).performClick();
        AppHost.waitUntil(() -> "Username and Password doesn't match".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(prefs(main).contains("token"));
        assertTrue(AppHost.page(main) instanceof LoginFragment);
    }

    // ---- job 15: logout ----

    @Test
    public void logoutEndsTokenAndKeepsLanguage() throws Exception {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        String token = prefs(main).getString("token", null);
        // A language id written before logout must survive it, while the token and currencyId must
        // be removed.
        prefs(main).edit().putInt("langId", 2).commit();
        tapDrawer(main, "Logout");
        AppHost.waitUntil(() -> !prefs(main).contains("token"), 10000);
        assertEquals("Logout Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(2, prefs(main).getInt("langId", 0));
        assertFalse(prefs(main).contains("currencyId"));
        // The old token is rejected afterwards, so logout also ends it on the backend.
        assertTrue(new JSONObject(call("token_check_service_path", token)).getBoolean("HasError"));
        assertTrue(AppHost.page(main) instanceof MerchantSearchFragment);
        assertTrue(menu(main).contains("Merchant Login"));
        assertFalse(menu(main).contains("Logout"));
    }

    @Test
    public void expiredTokenLogsOut() {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        AppHost.startBackend();   // the backend forgets every token it issued
        // Waiting for the latest dialog to close lets this page's request finish before the next
        // tap.
        tapDrawer(main, "Activate Free LEO Membership");
        AppHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        // The profile request with the token the backend no longer knows makes the app drop the
        // token and return to search.
        tapDrawer(main, "Update Profile");
        AppHost.waitUntil(() -> !prefs(main).contains("token"), 10000);
        AppHost.waitUntil(() -> AppHost.page(main) instanceof MerchantSearchFragment, 10000);
        assertTrue(menu(main).contains("Merchant Login"));
    }

    // ---- job 16: update profile ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the start runs
    public void profileLoadsAndSavesUpdate() throws Exception {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        Fragment profile = AppHost.page(main);
        Spinner currency = (Spinner) profile.getView().findViewById(R.id.currency);
        Spinner state = (Spinner) profile.getView().findViewById(R.id.state);
        Spinner category = (Spinner) profile.getView().findViewById(R.id.category);
        // The three spinners fill from separate backend calls, so all adapters are awaited before
        // any selection is read.
        AppHost.waitUntil(() -> state.getAdapter() != null && currency.getAdapter() != null && category.getAdapter() != null, 10000);
        assertEquals("Thames Corner Shop", field(profile, R.id.name).getText().toString());
        assertEquals("owner@thamescorner.example", field(profile, R.id.email).getText().toString());
        assertEquals("+442071234567", field(profile, R.id.number).getText().toString());
        assertEquals("Retail", category.getSelectedItem().toString());
        assertEquals("United Kingdom", ((Spinner) profile.getView().findViewById(R.id.country)).getSelectedItem().toString());
        assertEquals("England", state.getSelectedItem().toString());
        assertEquals("GBP-British Pound", currency.getSelectedItem().toString());
        assertEquals("English", ((Spinner) profile.getView().findViewById(R.id.language)).getSelectedItem().toString());

        text(profile, R.id.description, "Groceries, papers and coffee.");
        // Currency position 2 is expected to be saved as currencyId 2 with the name EUR. idle lets
        // the spinner's selection handling run before the update click.
        currency.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        profile.getView().findViewById(R.id.updateButton).performClick();
        AppHost.waitUntil(() -> "Successfully updated record".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(2, prefs(main).getInt("currencyId", 0));
        assertEquals("EUR", prefs(main).getString("currencyName", null));

        // photo upload
        profile.getView().findViewById(R.id.photoView).performClick();
        chooseFromGallery(main, "content://media/document/image%3A42");   // no data column
        cropResult(main);
        // Advances the main looper 600 ms so delayed work after the crop result can run before the
        // upload toast is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppHost.waitUntil(() -> "Image Upload Successfully".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(prefs(main).getString("ImageURL", "").startsWith("http://127.0.0.1:18080/files/"));

        // Reopening the page must build a new fragment and load the saved description from the
        // backend.
        tapDrawer(main, "Update Profile");
        Fragment again = AppHost.page(main);
        assertNotEquals(profile, again);
        AppHost.waitUntil(() -> field(again, R.id.description).getText().length() > 0, 10000);
        assertEquals("Groceries, papers and coffee.", field(again, R.id.description).getText().toString());
    }

    @Test
    public void profileMarksBlankFieldsAndPosAsksForCurrency() {
        MainActivity main = AppHost.loggedInMain("manchesterbooks", "Books#2024m");
        // getInt returns 0 rather than the default -5, so the key exists and holds 0: this account
        // has no currency set.
        assertEquals(0, prefs(main).getInt("currencyId", -5));
        // POS needs a currency; without one the app shows a toast and opens the profile page.
        tapDrawer(main, "POS");
        assertEquals("Please set your currency to proceed further.", ShadowToast.getTextOfLatestToast());
        Fragment profile = AppHost.page(main);
        assertTrue(profile instanceof MerchantProfileFragment);
        // A filled name shows the profile load has finished, so the edits below come after it.
        AppHost.waitUntil(() -> field(profile, R.id.name).getText().length() > 0, 10000);
        text(profile, R.id.number, "");
        text(profile, R.id.description, "");
        text(profile, R.id.email, "books@");
        // One click sets all three field errors and a summary toast.
        profile.getView().findViewById(R.id.updateButton).performClick();
        assertEquals("Can not leave blank", error(profile, R.id.number));
        assertEquals("Can not leave blank", error(profile, R.id.description));
        assertEquals("Wrong email address", error(profile, R.id.email));
        assertEquals("Please scroll above to see the highlighted fields or enable your GPS", ShadowToast.getTextOfLatestToast());

        text(profile, R.id.number, "+441611234567");
        text(profile, R.id.description, "Books.");
        text(profile, R.id.email, "books@example.com");
        Spinner category = (Spinner) profile.getView().findViewById(R.id.category);
        AppHost.waitUntil(() -> category.getAdapter() != null, 10000);
        category.setSelection(0);   // the "Category" entry
        shadowOf(Looper.getMainLooper()).idle();
        profile.getView().findViewById(R.id.updateButton).performClick();
        assertEquals("Please select appropriate Business Category", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // locate with no fix known: the first fix moves the pin, then the updates stop
        profile.getView().findViewById(R.id.imgLocate).performClick();
        assertFalse(locationListeners(main).isEmpty());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(53.48);
        fix.setLongitude(-2.24);
        // simulateLocation hands the fix to the registered listeners, and idle runs the
        // main-thread work that follows.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        BaiduMap map = ((com.baidu.mapapi.map.MapView) profile.getView().findViewById(R.id.mapView)).getMap();
        assertEquals(53.48, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertTrue(locationListeners(main).isEmpty());
        assertEquals("Update Profile", main.getActionBar().getTitle().toString());
        // Back on the profile page returns to merchant search instead of closing the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertTrue(AppHost.page(main) instanceof MerchantSearchFragment);
    }

    // ---- job 17: change password ----

    @Test
    public void changePasswordWithCodeThenLoginTakesNewPassword() {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        tapDrawer(main, "Change Password");
        Fragment page = AppHost.page(main);
        assertTrue(page instanceof ChangePasswordFragment);
        page.getView().findViewById(R.id.btnCode).performClick();
        // The code request is awaited by its toast. BackendServer.lastCode then reads the code the
        // backend issued for that user.
        AppHost.waitUntil(() -> "Your verification code has been sent to your mobile and email address.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        String code = BackendServer.lastCode("thamesshop");
        text(page, R.id.oldPasswordField, "Thames@2024");
        text(page, R.id.newPasswordField, "Thames#2025x");
        text(page, R.id.retypePasswordField, "Thames#2025x");
        text(page, R.id.verificationCodeField, code);
        page.getView().findViewById(R.id.btnEnter).performClick();
        AppHost.waitUntil(() -> "Change password Successfull".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A successful change clears the new-password field.
        assertEquals("", field(page, R.id.newPasswordField).getText().toString());

        tapDrawer(main, "Logout");
        AppHost.waitUntil(() -> !prefs(main).contains("token"), 10000);
        // Logging out and back in with the new password shows the backend stored it.
        main.openPage(6);
        Fragment login = AppHost.page(main);
        text(login, R.id.username, "thamesshop");
        text(login, R.id.password, "Thames#2025x");
        login.getView().findViewById(R.id.loginbtn).performClick();
        AppHost.waitUntil(() -> prefs(main).contains("token"), 10000);
    }

    @Test
    public void changePasswordMarksBlankMismatchedAndWeak() {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        tapDrawer(main, "Change Password");
        Fragment page = AppHost.page(main);
        page.getView().findViewById(R.id.btnEnter).performClick();
        assertEquals("Can not leave blank", error(page, R.id.oldPasswordField));
        assertEquals("Password does not meet criteria", error(page, R.id.newPasswordField));
        assertEquals("Can not leave blank", error(page, R.id.verificationCodeField));
        text(page, R.id.oldPasswordField, "Thames@2024");
        text(page, R.id.newPasswordField, "Thames#2025x");
        // The retyped password differs in its last character, so the retype field is marked.
        text(page, R.id.retypePasswordField, "Thames#2025y");
        text(page, R.id.verificationCodeField, "123456");
        page.getView().findViewById(R.id.btnEnter).performClick();
        assertEquals("Password does not match", error(page, R.id.retypePasswordField));
        text(page, R.id.retypePasswordField, "Thames#2025x");
        page.getView().findViewById(R.id.btnEnter).performClick();
        // The error set by the previous submit is cleared once the two entries match.
        assertNull(field(page, R.id.retypePasswordField).getError());
    }

    @Test
    public void changePasswordRefusedWithWrongCode() {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        tapDrawer(main, "Change Password");
        Fragment page = AppHost.page(main);
        page.getView().findViewById(R.id.btnCode).performClick();
        AppHost.waitUntil(() -> "Your verification code has been sent to your mobile and email address.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Picks a six-digit code that always differs from the issued one.
        String wrong = BackendServer.lastCode("thamesshop").equals("000000") ? "111111" : "000000";
        text(page, R.id.oldPasswordField, "Thames@2024");
        text(page, R.id.newPasswordField, "Thames#2025x");
        text(page, R.id.retypePasswordField, "Thames#2025x");
        text(page, R.id.verificationCodeField, wrong);
        page.getView().findViewById(R.id.btnEnter).performClick();
        AppHost.waitUntil(() -> "Change password failed".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A refused change keeps the typed new password, unlike the success case, which clears it.
        assertEquals("Thames#2025x", field(page, R.id.newPasswordField).getText().toString());
    }

    // ---- job 27: my listing ----

    @Test
    public void myListingShowsOwnMerchant() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // Runs the splash screen until it starts its next activity, before logging in. This is the
        // only difference from myListingNotApprovedYet.
        AppHost.waitUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null, 20000);
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        tapDrawer(main, "My Listing");
        ListView list = listing(main);
        // After the splash run, the listing has exactly one row, showing the business name.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Thames Corner Shop", ((TextView) row.findViewById(R.id.txtBusinessName)).getText().toString());
    }

    @Test
    public void myListingNotApprovedYet() {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        tapDrawer(main, "My Listing");
        ListView list = listing(main);
        View row = list.getAdapter().getView(0, null, list);
        // Without the splash run, the first row carries the not-approved notice instead.
        assertTrue(((TextView) row.findViewById(R.id.txtEmptyRow)).getText().toString().contains("Your listing has not been approved yet."));
    }

    // ---- offline ----

    @Test
    public void offlineAccountPagesSendNothing() {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, AppUtils.isNetworkAvailable returns false, so the pages
        // refuse to contact the backend.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapDrawer(main, "Update Profile");
        assertEquals("Internet connection failed to load business category", ShadowToast.getTextOfLatestToast());
        // The profile stays empty because nothing was loaded.
        assertEquals("", field(AppHost.page(main), R.id.name).getText().toString());
        tapDrawer(main, "Change Password");
        Fragment page = AppHost.page(main);
        page.getView().findViewById(R.id.btnCode).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // A null code shows that no code request reached the backend.
        assertNull(BackendServer.lastCode("thamesshop"));
    }

    // ---- helpers ----

    /** Sign-up with the e-mail, which opens the registration form. */
    private static MainActivity registrationForm(String email) {
        MainActivity main = AppHost.startMain();
        main.openPage(5);
        Fragment signUp = AppHost.page(main);
        text(signUp, R.id.sign_up_email_edit_text, email);
        signUp.getView().findViewById(R.id.btn_join_now).performClick();
        // idle lets the form's start-up work run before the caller touches it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Idles so the country list is filled, then selects the entry whose text equals name. The last
     * match wins if the name repeats, and nothing is selected if it is absent. Finally it waits
     * for the state list to load.
     */
    private static void chooseCountry(Fragment form, String name) {
        Spinner country = (Spinner) form.getView().findViewById(R.id.countryInput);
        Spinner state = (Spinner) form.getView().findViewById(R.id.stateInput);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < country.getAdapter().getCount(); i++) {
            if (name.equals(country.getAdapter().getItem(i).toString())) country.setSelection(i);
        }
        AppHost.waitUntil(() -> state.getAdapter() != null && state.getAdapter().getCount() > 0, 10000);
    }

    /**
     * Sends a down event and an up event 50 ms apart at the same point, which the registration
     * test expects to place one marker.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Fills the registration form (all but category and country) as a user does. */
    private static void fillForm(Fragment form) {
        WorkaroundMapFragmentBaidu mapFragment = (WorkaroundMapFragmentBaidu) form.getChildFragmentManager().findFragmentById(R.id.map);
        // The tap pins a location on the map for the form.
        tap(mapFragment.getMapView(), 300, 120);
        ((CheckBox) form.getView().findViewById(R.id.termCheck)).setChecked(true);
        ((CheckBox) form.getView().findViewById(R.id.noSponsorCheck)).performClick();
        text(form, R.id.userNameInput, "thamesshop");
        text(form, R.id.passwordInput, "River#2024cafe");
        text(form, R.id.confirmPasswordInput, "River#2024cafe");
        text(form, R.id.businessNameInput, "Second Thames Shop");
        text(form, R.id.merchantMobileInput, "2079460001");
        text(form, R.id.descriptionInput, "Groceries.");
        text(form, R.id.geoAddressInput, "1 Strand, London");
    }

    private static java.util.List<android.location.LocationListener> locationListeners(MainActivity main) {
        return shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners();
    }

    /** The user picks "Choose from Gallery", then the gallery answers with the picture at uri. */
    private static void chooseFromGallery(MainActivity main, String uri) throws Exception {
        // Item 0 of the latest alert dialog is the gallery choice. The app must then start a
        // chooser intent, which is answered with OK and the given URI.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(0);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(main).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse(uri)));
    }

    /** The crop activity writes the picture to the file it was given and answers OK. */
    private static void cropResult(MainActivity main) throws Exception {
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The app is expected to read the cropped picture from this file in external storage. Its
        // parent directories are created in case they do not exist.
        File out = new File(Environment.getExternalStorageDirectory(), "temporary_holder.jpg");
        out.getParentFile().mkdirs();
        // A small solid-colour image, compressed to JPEG, gives the app a real file to decode.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        try (FileOutputStream os = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // The crop answer carries no data; the app reads the file written above.
        shadowOf(main).receiveResult(crop, android.app.Activity.RESULT_OK, null);
    }

    private static ListView listing(MainActivity main) {
        Fragment pager = AppHost.page(main);
        assertTrue(pager instanceof MerchantListPagerFragment);
        // The pager fills asynchronously, so a child page is awaited for up to five seconds. The
        // list is the first view inside the first page.
        android.view.ViewGroup vp = (android.view.ViewGroup) pager.getView().findViewById(R.id.vouchersPager);
        AppHost.waitUntil(() -> vp.getChildCount() > 0, 5000);
        return (ListView) ((android.view.ViewGroup) vp.getChildAt(0)).getChildAt(0);
    }

    private static void tapDrawer(MainActivity main, String label) {
        ListView menu = (ListView) main.findViewById(R.id.lstMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (label.equals(((Data) menu.getAdapter().getItem(i)).getTitle())) {
                // The index serves as both position and id. idle lets the drawer's page change
                // complete, and an unknown label falls through to the AssertionError.
                menu.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + label);
    }

    private static java.util.List<String> menu(MainActivity main) {
        ListView menu = (ListView) main.findViewById(R.id.lstMenu);
        java.util.List<String> labels = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) labels.add(((Data) menu.getAdapter().getItem(i)).getTitle());
        return labels;
    }

    /** A backend call with the token, as the app makes it. */
    private static String call(String service, String token) {
        // Returns the reply text, which the callers parse as JSON.
        return new HttpRequest("http://127.0.0.1:18080/" + service, token, null, null).send();
    }

    private static SharedPreferences prefs(MainActivity main) {
        // All app state these tests check lives in the private MyPrefs preferences.
        return main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    private static EditText field(Fragment page, int id) {
        return (EditText) page.getView().findViewById(id);
    }

    private static void text(Fragment page, int id, String text) {
        field(page, id).setText(text);
    }

    private static String error(Fragment page, int id) {
        CharSequence e = field(page, id).getError();
        // Returns null when the field has no error, so asserts can use assertNull.
        return e == null ? null : e.toString();
    }

    /** The device's gallery: one picture; as a document it has no file path (data column). */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A path containing "document" gets only _display_name, so the app must manage without
            // a file path. Any other path gets both _data and _display_name.
            if (uri.getPath().contains("document")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_display_name"});
                c.addRow(new Object[]{"shop-logo.jpg"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "_display_name"});
            c.addRow(new Object[]{"/sdcard/DCIM/shop-logo.jpg", "shop-logo.jpg"});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Writes are ignored: insert returns null, and delete and update report no rows changed.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
