/*
 * Robolectric tests that drive the main activity through its drawer pages for the wallet, ledger,
 * transfer, transfer queue and link pages, against a local backend. Each test logs in through
 * AppHost, opens a page by drawer position, then polls with AppHost.waitUntil until the page's
 * asynchronous load shows a result, because the pages fill their views from backend replies.
 * Helpers fill in forms, request verification codes and read the code the backend last issued. A
 * raw HTTP helper changes backend state directly, so a page sees data it did not create itself.
 */
package melvero.app;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 22 to 26 and 28: wallet, account statement, transfer, transfer queue, back-office links and
 * external links. With a token stored, drawer position N opens page N + 3 (from position 5 on).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * The backend is started again before every test, so each test begins from the same balances.
     * The transfer tests rely on a starting balance of 80.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
        AppHost.grantDeclaredPermissions();
    }

    @After
    public void tearDown() {
        // Settling first lets work still queued by the test finish before the wallet delay
        // property is removed.
        AppHost.settle();
        // A system property lives for the whole JVM, so without this a short verification delay
        // set by one test would carry into later tests.
        System.clearProperty("backend.walletVerifyMillis");
    }

    /**
     * Also used for EditText views, since EditText is a TextView; callers cast the result back
     * where they need to set text.
     */
    private static TextView text(Fragment page, int id) {
        return (TextView) page.getView().findViewById(id);
    }

    /** Opens page 13 (Attach Wallet) and waits for its wallet info to load. */
    private static Fragment openWallet(MainActivity main) {
        // Position 10 is page 13 by the rule in the class comment. The status line turning visible
        // is the sign that the wallet info reply has been applied.
        main.openPage(10);
        Fragment wallet = AppHost.page(main);
        assertEquals(WalletFragment.class, wallet.getClass());
        AppHost.waitUntil(() -> text(wallet, R.id.wstatus).getVisibility() == View.VISIBLE, 10000);
        return wallet;
    }

    /** Opens page 15 (Transfer to your Wallet) and waits for the balance. */
    private static Fragment openTransfer(MainActivity main) {
        // Position 12 is page 15. A non-empty balance means the balance reply has arrived, so the
        // form is ready to use.
        main.openPage(12);
        Fragment transfer = AppHost.page(main);
        assertEquals(WalletTransferFragment.class, transfer.getClass());
        AppHost.waitUntil(() -> text(transfer, R.id.balanceView).length() > 0, 10000);
        return transfer;
    }

    private static void transfer(Fragment page, String amount, String code, String toast) {
        ((EditText) text(page, R.id.amountInputView)).setText(amount);
        ((EditText) text(page, R.id.codeInputView)).setText(code);
        // Resetting before the click means the wait below can only match a toast produced by this
        // transfer, not an identical one from an earlier step.
        ShadowToast.reset();
        page.getView().findViewById(R.id.transfer).performClick();
        AppHost.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    private static String requestCode(Fragment page) {
        ShadowToast.reset();
        page.getView().findViewById(R.id.getCode).performClick();
        AppHost.waitUntil(() -> "Your verification code has been sent to your mobile and email address."
                .equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The code is looked up under a fixed account name, so this helper only fits tests logged
        // in to that account.
        return BackendServer.lastCode("thamesshop");
    }

    /** Moves coins to the wallet through the backend, as another device of the merchant would. */
    private static void backendTransfer(MainActivity main, String amount) throws Exception {
        // Reads the same preferences file and key the app fills at login, so the backend calls act
        // as the logged-in merchant.
        String token = main.getSharedPreferences("MyPrefs", 0).getString("token", null);
        // The send-code call must come first, so that lastCode(token) returns the code issued for
        // this transfer. The amount is spliced in unquoted, so it must be a valid JSON number.
        post("url_send_verification_code_transaction_account", token, "{}");
        post("url_transfer_lc_to_owner", token,
                "{\"LCAmount\": " + amount + ", \"verificationCode\": \"" + BackendServer.lastCode(token) + "\"}");
    }

    private static void post(String name, String token, String body) throws Exception {
        // Talks to the local backend directly, bypassing the app, with the endpoint name as the
        // path.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/" + name).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("AuthenticationToken", token);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // HttpURLConnection throws on an error status, and this assertion fails on any reply
        // without HasError false, so a rejected backend step stops the test here.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"HasError\":false"));
    }

    private static TextView cell(ListView list, int row, int id) {
        // Asks the adapter to build row views directly with no recycled view, so the check does
        // not depend on the list having laid out its children.
        return (TextView) list.getAdapter().getView(row, null, list).findViewById(id);
    }

    @Test
    public void attachWalletVerifiesAndCanBeChanged() throws Exception {
        // Makes the backend finish verification after 4000 ms of real time, while the app's
        // countdown still starts at 10 minutes.
        System.setProperty("backend.walletVerifyMillis", "4000");
        MainActivity main = AppHost.loggedInMain("manchesterbooks", "Books#2024m");
        Fragment wallet = openWallet(main);
        assertEquals(View.VISIBLE, wallet.getView().findViewById(R.id.attach).getVisibility());
        assertEquals("Attach", text(wallet, R.id.labelattach).getText().toString());
        assertEquals("Your wallet is not attached yet with your LEO Account, please provide your wallet id and click attach.",
                text(wallet, R.id.winfo).getText().toString());

        EditText input = (EditText) text(wallet, R.id.walletinput);
        input.setText("MBooksWallet42");
        wallet.getView().findViewById(R.id.attach).performClick();
        // The input turning disabled marks the attach request as accepted; only then is the status
        // text checked.
        AppHost.waitUntil(() -> !input.isEnabled(), 10000);
        TextView status = text(wallet, R.id.wstatus);
        assertEquals(View.GONE, wallet.getView().findViewById(R.id.attach).getVisibility());
        // Runs the tasks already posted to the main looper, so the first countdown text is shown
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your wallet id verification is in process. Expected time of completion is 10 minutes", status.getText().toString());
        // Advances Robolectric's clock by one minute without real waiting, so the countdown drops
        // from 10 to 9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("Your wallet id verification is in process. Expected time of completion is 9 minutes", status.getText().toString());
        // reopened while pending, the countdown goes on from the minutes shown
        Fragment pending = openWallet(main);
        // The reopened page picks up from 9, so one more minute shows 8 rather than restarting at
        // 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("Your wallet id verification is in process. Expected time of completion is 8 minutes",
                text(pending, R.id.wstatus).getText().toString());

        // A real sleep is needed because the backend delay runs on wall-clock time, not on the
        // looper clock; 4100 ms just passes the 4000 ms set above.
        Thread.sleep(4100);
        Fragment verified = openWallet(main);
        assertEquals("Your wallet is attached and verified.", text(verified, R.id.wstatus).getText().toString());
        assertEquals(View.GONE, verified.getView().findViewById(R.id.attach).getVisibility());
        // The verified status is stored as the string "true", which the transfer and queue pages
        // can read later.
        assertEquals("true", main.getSharedPreferences("MyPrefs", 0).getString("walletStatus", ""));
        TextView change = text(verified, R.id.changelink);
        assertEquals(View.VISIBLE, change.getVisibility());
        // The change link switches the page into change mode in place: new title, new button
        // label, and the input enabled again.
        change.performClick();
        assertEquals("Change your Wallet", text(verified, R.id.wtitle).getText().toString());
        assertEquals("Change", text(verified, R.id.labelattach).getText().toString());
        assertTrue(text(verified, R.id.walletinput).isEnabled());
        assertEquals(View.VISIBLE, verified.getView().findViewById(R.id.attach).getVisibility());
    }

    @Test
    public void expiredSessionOnWalletPageClosesItsLoadingDialog() {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        AppHost.startBackend();   // the backend forgets every token it issued
        main.openPage(10);
        WalletFragment wallet = (WalletFragment) AppHost.page(main);
        // The backend rejects the stale token, and the app leaves the wallet page; the reference
        // captured before that still points at the old fragment.
        AppHost.waitUntil(() -> !(AppHost.page(main) instanceof WalletFragment), 10000);
        // The dialog opened for the failed load must not outlive the page that opened it.
        assertFalse(wallet.progressDialog.isShowing());
    }

    @Test
    public void attachWalletRefusesTooShortAddress() {
        MainActivity main = AppHost.loggedInMain("manchesterbooks", "Books#2024m");
        Fragment wallet = openWallet(main);
        EditText input = (EditText) text(wallet, R.id.walletinput);
        input.setText("LAb12");
        wallet.getView().findViewById(R.id.attach).performClick();
        // A five-character address is refused on the client, with the error shown on the input
        // itself.
        assertEquals("Enter Wallet Address", String.valueOf(input.getError()));
        // Nothing is stored for a refused address, so the key stays absent and the lookup returns
        // the null default.
        assertNull(main.getSharedPreferences("MyPrefs", 0).getString("walletID", null));
    }

    @Test
    public void ledgerShowsRowsBalancesAndExchangeRate() throws Exception {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        // Moves 30 of the starting 80 through the backend, so the ledger has a transfer row beside
        // the invoice row.
        backendTransfer(main, "30");
        main.openPage(11);
        Fragment ledger = AppHost.page(main);
        assertEquals(LedgerFragment.class, ledger.getClass());
        AppHost.waitUntil(() -> text(ledger, R.id.ledger_exchange_rate_text).length() > 0, 10000);
        assertEquals(View.VISIBLE, ledger.getView().findViewById(R.id.linearlayout1).getVisibility());
        // 80 minus the 30 transferred leaves 50, shown with a leading space; the parked amount is
        // the 30 moved out.
        assertEquals(" 50", text(ledger, R.id.ledger_balance_text).getText().toString());
        assertEquals(" 30", text(ledger, R.id.ledger_park_balance_text).getText().toString());
        assertEquals("0.25", text(ledger, R.id.ledger_exchange_rate_text).getText().toString());
        // Park value is parked amount times rate: 30 × 0.25 = 7.5.
        assertEquals("7.5", text(ledger, R.id.ledger_park_value_text).getText().toString());
        ListView rows = (ListView) ledger.getView().findViewById(R.id.transferqueue_listview);
        // Row 0 is the invoice that brought the balance to 80. Row 1 is the transfer: -30 out, 30
        // parked, 0 in the next column, leaving 50.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("INV-1001", cell(rows, 0, R.id.product_order_txt1).getText().toString());
        assertEquals("80", cell(rows, 0, R.id.product_order_txt7).getText().toString());
        assertEquals("TR-1", cell(rows, 1, R.id.product_order_txt1).getText().toString());
        assertEquals("-30", cell(rows, 1, R.id.product_order_txt4).getText().toString());
        assertEquals("30", cell(rows, 1, R.id.product_order_txt5).getText().toString());
        assertEquals("0", cell(rows, 1, R.id.product_order_txt6).getText().toString());
        assertEquals("50", cell(rows, 1, R.id.product_order_txt7).getText().toString());
    }

    @Test
    public void ledgerWithoutRecordsShowsNoRecordsText() {
        MainActivity main = AppHost.loggedInMain("manchesterbooks", "Books#2024m");
        main.openPage(11);
        Fragment ledger = AppHost.page(main);
        AppHost.waitUntil(() -> text(ledger, R.id.transferqueue_txt_no_records).length() > 0, 10000);
        // The ledger's empty text starts with a newline, unlike the queue page's, and the balance
        // block is hidden.
        assertEquals("\nNo records found", text(ledger, R.id.transferqueue_txt_no_records).getText().toString());
        assertEquals(View.GONE, ledger.getView().findViewById(R.id.linearlayout1).getVisibility());
    }

    @Test
    public void transferMovesCoinsAndReloadsBalance() {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        openWallet(main);
        Fragment page = openTransfer(main);
        // A fresh backend gives this account 80.
        assertEquals("80", text(page, R.id.balanceView).getText().toString());
        String code = requestCode(page);
        // The code must be requested on the same page first, so the backend has a code to compare
        // against.
        transfer(page, "30", code, "LC sent successfully");
        // The balance is reloaded after success: 80 - 30 = 50. The wait is needed because the
        // reload is a second backend round trip.
        AppHost.waitUntil(() -> "50".equals(text(page, R.id.balanceView).getText().toString()), 10000);
        // Both inputs are cleared after a successful send, so a second click cannot resend the
        // same transfer.
        assertEquals("", text(page, R.id.amountInputView).getText().toString());
        assertEquals("", text(page, R.id.codeInputView).getText().toString());
    }

    @Test
    public void transferRefusesAmountAboveBalanceAndWrongCode() {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        openWallet(main);
        Fragment page = openTransfer(main);
        // 80.5 exceeds the balance of 80, and "." is not a number; both are refused before any
        // code check, with the same toast and an error on the amount field.
        transfer(page, "80.5", "123456", "Invalid transfer value");
        transfer(page, ".", "123456", "Invalid transfer value");
        assertEquals("Invalid transfer value", String.valueOf(((EditText) text(page, R.id.amountInputView)).getError()));
        String code = requestCode(page);
        // Appending a digit makes a wrong code, and this refusal must not use up the correct code,
        // which then succeeds on the next call.
        transfer(page, "5", code + "9", "Verification code is wrong");
        transfer(page, "5", code, "LC sent successfully");
        // 80 - 5 = 75 after the one accepted transfer.
        AppHost.waitUntil(() -> "75".equals(text(page, R.id.balanceView).getText().toString()), 10000);
    }

    @Test
    public void transferAfterWalletChangeSendsBackToAttachWallet() throws Exception {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        openWallet(main);
        // Opening the wallet page first stores the verified status. Changing the address on the
        // backend afterwards means the transfer page can only catch the change through its own
        // backend check.
        post("api_wallet", main.getSharedPreferences("MyPrefs", 0).getString("token", null),
                "{\"WalletAddress\": \"LThamesNewWallet42\"}");
        ShadowToast.reset();
        main.openPage(12);
        AppHost.waitUntil(() -> "Wallet is not attached or verified".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // After the toast, the app sends the user back to the wallet page instead of leaving the
        // transfer form open.
        assertEquals(WalletFragment.class, AppHost.page(main).getClass());
    }

    @Test
    public void transferQueueListsQueuedTransfersAndBalance() throws Exception {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        main.openPage(13);   // the wallet's status is not stored yet: Attach Wallet reads it, then opens the queue
        assertEquals(WalletFragment.class, AppHost.page(main).getClass());
        // The wallet page loads its status and, finding the wallet verified, moves on to the queue
        // by itself; the test only waits for that.
        AppHost.waitUntil(() -> AppHost.page(main) instanceof TransferQueueFragment, 10000);
        Fragment empty = AppHost.page(main);
        AppHost.waitUntil(() -> text(empty, R.id.transferqueue_txt_no_records).length() > 0, 10000);
        // No leading newline here, unlike the ledger's empty text.
        assertEquals("No records found", text(empty, R.id.transferqueue_txt_no_records).getText().toString());

        backendTransfer(main, "30");
        main.openPage(13);
        Fragment queue = AppHost.page(main);
        ListView rows = (ListView) queue.getView().findViewById(R.id.transferqueue_listview);
        AppHost.waitUntil(() -> rows.getAdapter() != null
                && text(queue, R.id.transferqueue_balance_text).getText().toString().equals("50"), 10000);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("LThamesOwnerWallet7Kq2Xw9", cell(rows, 0, R.id.product_order_txt3).getText().toString());
        // The queue shows the amount as a decimal, 30.0, where the transfer was sent as 30.
        assertEquals("30.0", cell(rows, 0, R.id.product_order_txt4).getText().toString());
        assertEquals("Pending", cell(rows, 0, R.id.product_order_txt8).getText().toString());
        // each header stands over its column
        ViewGroup row = (ViewGroup) rows.getAdapter().getView(0, null, rows);
        ViewGroup header = (ViewGroup) text(queue, R.id.transferQueue_listitem_headertxt_status).getParent();
        // Headers and row cells must match in count and position, or a column's label would sit
        // over another column's values.
        assertEquals(row.getChildCount(), header.getChildCount());
        assertEquals(row.indexOfChild(row.findViewById(R.id.product_order_txt2)),
                header.indexOfChild(header.findViewById(R.id.transferQueue_listitem_headertxt_transferid)));

        // a balance without a value: no wallet is attached
        ((TransferQueueFragment) queue).new BalanceTask().handleBalanceResponse(
                "{\"HasError\": false, \"Msg\": \"Balance\", \"EntityDictionary\": [{\"Value\": \"\"}]}");
        // The balance handler is called directly with an empty value. It must toast and switch to
        // the transfer page, although a wallet is attached on the backend.
        assertEquals("Wallet is not attached", ShadowToast.getTextOfLatestToast());
        assertEquals(WalletTransferFragment.class, AppHost.page(main).getClass());
    }

    @Test
    public void recycledRowShowsItsEighthColumn() {
        // The keys are the exact column names the adapter reads; "Fiveth" must keep that spelling.
        HashMap<String, String> seven = new HashMap<>();
        for (String key : new String[] {"First", "Second", "Third", "Fourth", "Fiveth", "Sixth", "Seventh"}) {
            seven.put(key, key);
        }
        // The second record copies the seven columns and adds the eighth, so the only difference
        // between the rows is that column.
        HashMap<String, String> eight = new HashMap<>(seven);
        eight.put("Eight", "Pending");
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        RecordAdapter adapter = new RecordAdapter(list.getContext(), new ArrayList<HashMap>(Arrays.asList(seven, eight)), 1);
        // Row 0 has no eighth value, so the adapter hides that column.
        View row = adapter.getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.product_order_txt8).getVisibility());
        // Passing row 0's view back as the recycled view checks that the adapter makes the column
        // visible again rather than keeping the hidden state from before.
        assertEquals(View.VISIBLE, adapter.getView(1, row, list).findViewById(R.id.product_order_txt8).getVisibility());
    }

    @Test
    public void transferQueueNeedsVerifiedWallet() {
        MainActivity main = AppHost.loggedInMain("manchesterbooks", "Books#2024m");
        main.openPage(13);
        // This account's wallet is not verified, so the toast appears at once and the queue is
        // never opened.
        assertEquals("Your Wallet verification is required", ShadowToast.getTextOfLatestToast());
        Fragment wallet = AppHost.page(main);
        assertEquals(WalletFragment.class, wallet.getClass());
        AppHost.waitUntil(() -> text(wallet, R.id.wstatus).getVisibility() == View.VISIBLE, 10000);
        // Even after the wallet info loads, the page stays on the wallet page, unlike a verified
        // account, which would go on to the queue.
        assertEquals(WalletFragment.class, AppHost.page(main).getClass());
    }

    @Test
    public void transferPageOpensOnceWalletInfoShowsItVerified() {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        main.openPage(12);
        // Without a stored status the app first goes to the wallet page with this toast.
        assertEquals("Your Wallet verification is required", ShadowToast.getTextOfLatestToast());
        assertEquals(WalletFragment.class, AppHost.page(main).getClass());
        // Once the wallet page's backend reply shows the wallet verified, it opens the transfer
        // page by itself.
        AppHost.waitUntil(() -> AppHost.page(main) instanceof WalletTransferFragment, 10000);
    }

    @Test
    public void membershipAndSupportShowBackOfficeLinks() {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        // Positions 14 and 16 reuse one fragment class, told apart only by title and message.
        main.openPage(14);
        Fragment activation = AppHost.page(main);
        assertEquals(ActivationFragment.class, activation.getClass());
        assertEquals("Activate Free LEO Membership", text(activation, R.id.pageTitle).getText().toString());
        AppHost.waitUntil(() -> text(activation, R.id.messageView).getVisibility() == View.VISIBLE, 10000);
        // The link is read from the message's span, so it must also be clickable, not merely
        // present as text.
        assertEquals("https://backoffice.example/activate?user=thamesshop", link(text(activation, R.id.messageView)));

        main.openPage(16);
        Fragment support = AppHost.page(main);
        assertEquals(ActivationFragment.class, support.getClass());
        assertEquals("Support", text(support, R.id.pageTitle).getText().toString());
        AppHost.waitUntil(() -> text(support, R.id.messageView).getVisibility() == View.VISIBLE, 10000);
        assertTrue(text(support, R.id.messageView).getText().toString().startsWith("In order to contact LEO Customer Support"));
        assertEquals("https://backoffice.example/support?user=thamesshop", link(text(support, R.id.messageView)));
    }

    private static String link(TextView message) {
        URLSpan[] spans = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        // Exactly one link is expected, so an extra or missing span fails here rather than
        // returning the wrong URL.
        assertEquals(1, spans.length);
        return spans[0].getURL();
    }

    @Test
    public void startTradingAndLcWalletOpenTheirLinks() {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        // Positions 17 and 18 open no page; they start a view intent for an outside link.
        main.openPage(17);
        Intent trading = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, trading.getAction());
        assertEquals("https://www.exchange.example", trading.getDataString());
        // getNextStartedActivity takes started intents in order, so this call sees the intent from
        // position 18, not the one from 17.
        main.openPage(18);
        assertEquals("https://www.wallet.example/", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
