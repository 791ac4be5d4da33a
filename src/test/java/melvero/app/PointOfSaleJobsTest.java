/*
 * Exercises the point-of-sale flow end to end under Robolectric against the local backend: the
 * customer lookup and amount entry on the POS page, and the payment screen that converts the
 * amount and places an order. It also covers the invoice screen's status, mail and download, and
 * the invoice history with its status filter and search. Each test logs in a merchant, then opens
 * a drawer page or builds an activity from the intent the previous screen started, and waits on
 * toasts, dialogs or view text because requests finish asynchronously. Orders 1001 and 1002
 * already exist on the backend, and a newly placed order is numbered 1003. Screens pass state
 * through MyPrefs (customername, otheramount, orderid, token), which the tests read and write
 * directly.
 */
package melvero.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Locale;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18, 19, 20 and 21: point of sale, payment request and order, invoice, invoice history. */
@RunWith(RobolectricTestRunner.class)
public class PointOfSaleJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
        AppHost.grantDeclaredPermissions();
    }

    @After
    public void tearDown() {
        // Settles after every test, including the ones that already took the backend away partway
        // through.
        AppHost.settle();
    }

    /** Page 11 is the logged-in drawer's position 8 ("POS"); openPage takes drawer positions. */
    private static CustomerFragment openPointOfSale(MainActivity main) {
        main.openPage(8);
        CustomerFragment pos = (CustomerFragment) AppHost.page(main);
        // The page shows a progress dialog while it loads. Once the dialog exists and is hidden,
        // the load has ended, whether it succeeded or not.
        AppHost.waitUntil(() -> pos.progressDialog != null && !pos.progressDialog.isShowing(), 10000);
        return pos;
    }

    private static String text(View root, int id) {
        // The view behind id must be a TextView or a subclass of it, or the cast fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Job 18: jdoe is looked up, an amount entered, Proceed opens ScanCode with the sale stored. */
    @Test
    public void customerFoundAndAmountProceedOpensScanCode() {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        CustomerFragment pos = openPointOfSale(main);
        type(pos, R.id.textField, "jdoe");
        pos.getView().findViewById(R.id.btnSearchs).performClick();
        // The lookup runs in the background, and customerLoaded turns true once the found name and
        // email fill the two fields.
        AppHost.waitUntil(() -> pos.customerLoaded, 10000);
        assertEquals("John Doe", text(pos.getView(), R.id.textField1));
        assertEquals("john.doe@example.com", text(pos.getView(), R.id.textField2));
        // Typing 12.50 updates the total line at once, with the trailing zero dropped: 12.50
        // becomes 12.5.
        type(pos, R.id.editText1, "12.50");
        assertEquals("GBP 12.5", text(pos.getView(), R.id.text_6));
        // Proceed starts ScanCode and stores the customer name and amount in MyPrefs.
        pos.getView().findViewById(R.id.btnEnter).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanCode.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = main.getSharedPreferences("MyPrefs", 0);
        assertEquals("John Doe", prefs.getString("customername", null));
        assertEquals("12.5", prefs.getString("otheramount", null));
    }

    /**
     * setText fires the field's text watchers just as typing would, and those watchers apply the
     * amount rules.
     */
    private static void type(CustomerFragment pos, int id, String text) {
        ((EditText) pos.getView().findViewById(id)).setText(text);
    }

    private static String warning() {
        // Casts the latest dialog to AlertDialog, so call this only right after a warning dialog
        // was shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    /** Job 18 mistakes: a blank or unknown user name gives a toast; Proceed without a customer or an amount warns. */
    @Test
    public void unknownCustomerAndMissingCustomerOrAmountAreRefused() {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        CustomerFragment pos = openPointOfSale(main);
        pos.getView().findViewById(R.id.btnSearchs).performClick();
        // An empty search is refused at once, before any request is sent.
        assertEquals("Kindly provide a valid Username", ShadowToast.getTextOfLatestToast());
        type(pos, R.id.textField, "nobody");
        pos.getView().findViewById(R.id.btnSearchs).performClick();
        // An unknown name needs the backend's answer, so this toast has to be waited for.
        AppHost.waitUntil(() -> "No User Name with this Name".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
        type(pos, R.id.editText1, "5");
        // An amount with neither a found customer nor the walk-in box checked is refused with a
        // dialog.
        pos.getView().findViewById(R.id.btnEnter).performClick();
        assertEquals("Please select username or check Walk in Customer to proceed!!!", warning());
        ((CheckBox) pos.getView().findViewById(R.id.checkBox)).setChecked(true);
        type(pos, R.id.editText1, "");
        // Walk-in is checked but the amount is empty, so the amount warning shows.
        pos.getView().findViewById(R.id.btnEnter).performClick();
        assertEquals("Please enter amount.", warning());
        // Neither refusal started ScanCode.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** Job 18 rules: two decimals, the sign only in front, a signed lone separator; walk-in customers. */
    @Test
    public void amountRulesAndWalkInCustomer() {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        CustomerFragment pos = openPointOfSale(main);
        EditText amount = (EditText) pos.getView().findViewById(R.id.editText1);
        // A third decimal is dropped: 1.234 becomes 1.23.
        amount.setText("1.234");
        assertEquals("1.23", amount.getText().toString());
        // A minus after the digits is removed, so 12- becomes 12, and the total line follows.
        amount.setText("12-");
        assertEquals("12", amount.getText().toString());
        assertEquals("GBP 12", text(pos.getView(), R.id.text_6));
        // A sign followed by a lone separator is completed to -0.0.
        amount.setText("-.");
        assertEquals("-0.0", amount.getText().toString());
        type(pos, R.id.textField, "jdoe");
        CheckBox walkIn = (CheckBox) pos.getView().findViewById(R.id.checkBox);
        // Checking walk-in clears the user name, disables search and enables the name field for
        // typing.
        walkIn.setChecked(true);
        assertEquals("", text(pos.getView(), R.id.textField));
        assertFalse(pos.getView().findViewById(R.id.btnSearchs).isEnabled());
        assertTrue(pos.getView().findViewById(R.id.textField1).isEnabled());
        type(pos, R.id.textField1, "Mary Major");
        type(pos, R.id.textField2, "mary@example.com");
        amount.setText("7.5");
        pos.getView().findViewById(R.id.btnEnter).performClick();
        assertEquals(ScanCode.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = main.getSharedPreferences("MyPrefs", 0);
        // The walk-in name is stored with the (Walk-in-Customer) suffix, and the amount 7.5 is
        // stored as typed.
        assertEquals("Mary Major (Walk-in-Customer)", prefs.getString("customername", null));
        assertEquals("7.5", prefs.getString("otheramount", null));
    }

    /** Starts POS as a user does, walk-in customer and amount, and returns the ScanCode screen it opens. */
    private static ScanCode scanCodeFor(String name, String email, String amount) {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        CustomerFragment pos = openPointOfSale(main);
        ((CheckBox) pos.getView().findViewById(R.id.checkBox)).setChecked(true);
        type(pos, R.id.textField1, name);
        type(pos, R.id.textField2, email);
        type(pos, R.id.editText1, amount);
        pos.getView().findViewById(R.id.btnEnter).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ScanCode scan = Robolectric.buildActivity(ScanCode.class, intent).setup().get();
        // The converted total is filled only when the conversion reply arrives, so a non-empty
        // value marks the screen as ready.
        AppHost.waitUntil(() -> text(scan.getWindow().getDecorView(), R.id.total_leoCoin).length() > 0, 10000);
        return scan;
    }

    /** Job 19: the amount in LEOcoin at the GBP rate, the deposit address and QR; Next places the order and opens its invoice. */
    @Test
    public void paymentRequestShowsLeoAmountAndNextOpensInvoice() {
        ScanCode scan = scanCodeFor("Mary Major", "mary@example.com", "12.5");
        View root = scan.getWindow().getDecorView();
        // grand_total joins the currency and the amount with no space, unlike the POS total line.
        assertEquals("GBP12.5", text(root, R.id.grand_total));
        // At the backend's rate, 12.5 GBP converts to 50, four per GBP, shown without decimals.
        assertEquals("50", text(root, R.id.total_leoCoin));
        assertEquals("LTh4mesC0rnerDep0sitAddr3ss00001", text(root, R.id.wallet_address));
        assertEquals("Please pay 50 LEOcoin to the address above.", text(root, R.id.scan_code_message));
        // The QR comes from an outside chart service; with no network here its fallback drawable shows.
        AppHost.waitUntil(() -> ((ImageView) root.findViewById(R.id.scan_code_image)).getDrawable() != null, 10000);
        // Next places the order. Once the order reply arrives, the screen finishes and starts
        // Invoice.
        root.findViewById(R.id.leo_merchant_button).performClick();
        AppHost.waitUntil(scan::isFinishing, 10000);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(Invoice.class.getName(), next.getComponent().getClassName());
        // The new order id 1003 is left in MyPrefs for Invoice to load.
        assertEquals("1003", scan.getSharedPreferences("MyPrefs", 0).getString("orderid", null));
        Invoice invoice = Robolectric.buildActivity(Invoice.class, next).setup().get();
        View page = invoice.getWindow().getDecorView();
        AppHost.waitUntil(() -> text(page, R.id.invoice_number).equals("Invoice # 1003"), 10000);
        assertEquals("Name : Mary Major (Walk-in-Customer)", text(page, R.id.invoice_customer_name));
        // The invoice shows the converted amount with one decimal: 50.0.
        assertEquals("50.0", text(page, R.id.invoice_customer_payment_information_status_status_amount_total));
    }

    /** Jobs 18-19 in a comma-decimal locale: the order keeps its LEOcoin amount, and the QR carries it plainly. */
    @Test
    public void commaDecimalLocaleKeepsLeoAmountAndQrReadable() {
        // The default locale is JVM-wide, so it is saved here and put back in finally for later
        // tests.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // 312.6 at four per GBP is 1250.4, a value the German locale would format with a
            // comma.
            ScanCode scan = scanCodeFor("Mary Major", "mary@example.com", "312.6");
            View root = scan.getWindow().getDecorView();
            // ImageLoader records the URI it is loading for the view, and that URI must carry the
            // amount with a dot.
            String qr = ImageLoader.getInstance().getLoadingUriForView((ImageView) root.findViewById(R.id.scan_code_image));
            assertTrue(qr, qr.contains("?amount=1250.4&"));
            root.findViewById(R.id.leo_merchant_button).performClick();
            AppHost.waitUntil(scan::isFinishing, 10000);
            Invoice invoice = Robolectric.buildActivity(Invoice.class, shadowOf(scan).getNextStartedActivity()).setup().get();
            View page = invoice.getWindow().getDecorView();
            AppHost.waitUntil(() -> text(page, R.id.invoice_number).equals("Invoice # 1003"), 10000);
            // Both invoice amounts come back with dots: the sale total 312.6 and the converted
            // 1250.4.
            assertEquals("312.6", text(page, R.id.invoice_total_value));
            assertEquals("1250.4", text(page, R.id.invoice_customer_payment_information_status_status_amount_total));
        } finally {
            Locale.setDefault(before);
        }
    }

    /** Job 19: with the backend out of reach the conversion fails; Next then places no order and says why. */
    @Test
    public void nextAfterFailedConversionPlacesNoOrder() {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        CustomerFragment pos = openPointOfSale(main);
        ((CheckBox) pos.getView().findViewById(R.id.checkBox)).setChecked(true);
        type(pos, R.id.editText1, "3");
        pos.getView().findViewById(R.id.btnEnter).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The sale is already stored, and settle now takes the backend away before ScanCode asks
        // for its conversion.
        AppHost.settle();
        ScanCode scan = Robolectric.buildActivity(ScanCode.class, intent).setup().get();
        // Waits until the failed conversion has hidden its progress dialog.
        AppHost.waitUntil(() -> !scan.progressDialog.isShowing(), 10000);
        // Clears the toasts from the failed load so only the click's toast is checked.
        ShadowToast.reset();
        // With no converted amount, Next shows a connectivity toast and the screen stays open.
        scan.findViewById(R.id.leo_merchant_button).performClick();
        assertEquals("It seems you don't have internet connectivity.", ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());
    }

    /** Job 19: Cancel goes back to POS without an order; a conversion refused for an ended session opens logout (FragmentId 19). */
    @Test
    public void cancelGoesBackAndEndedSessionLogsOut() {
        ScanCode scan = scanCodeFor("Mary Major", "mary@example.com", "3");
        // Cancel finishes ScanCode, and no orderid is written.
        scan.findViewById(R.id.cancel_button).performClick();
        assertTrue(scan.isFinishing());
        assertFalse(scan.getSharedPreferences("MyPrefs", 0).contains("orderid"));

        // commit() writes synchronously, so the next screen reads the expired token.
        scan.getSharedPreferences("MyPrefs", 0).edit().putString("token", "expired").commit();
        // Built without an intent, ScanCode asks for a conversion with the expired token, and the
        // backend refuses it.
        ScanCode again = Robolectric.buildActivity(ScanCode.class).setup().get();
        AppHost.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null, 10000);
        assertEquals("User session is destroyed please login to continue", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        // FragmentId 19 on the MainActivity intent selects logout.
        assertEquals(19, login.getIntExtra("FragmentId", -1));
    }

    private static Invoice openInvoice(String orderId) {
        // A logged-in screen's preferences receive orderid. Invoice is then built with no intent
        // and loads whichever order is stored there.
        AppHost.loggedInMain("thamesshop", "Thames@2024").getSharedPreferences("MyPrefs", 0).edit()
                .putString("orderid", orderId).commit();
        Invoice invoice = Robolectric.buildActivity(Invoice.class).setup().get();
        // Waits until the invoice number shows the requested id.
        AppHost.waitUntil(() -> text(invoice.getWindow().getDecorView(), R.id.invoice_number).contains(orderId), 10000);
        return invoice;
    }

    /** Job 20: the pending order's invoice; tapping it again shows Completed once paid; download writes the file. */
    @Test
    public void invoiceShowsOrderRechecksStatusAndDownloads() {
        Invoice invoice = openInvoice("1002");
        View root = invoice.getWindow().getDecorView();
        assertEquals("Invoice # 1002", text(root, R.id.invoice_number));
        assertEquals("Name : Walk-in (Walk-in-Customer)", text(root, R.id.invoice_customer_name));
        assertEquals("Pending", text(root, R.id.invoice_customer_payment_information_status_status));
        assertEquals("Wallet : LTh4mesC0rnerDep0sitAddr3ss00001", text(root, R.id.invoice_customer_payment_information_wallet));
        assertEquals("7.5", text(root, R.id.invoice_total_value));
        // 7.5 GBP converts to 30.0 at the same four per GBP.
        assertEquals("30.0", text(root, R.id.invoice_customer_payment_information_status_status_amount_total));
        // The mail button is hidden for this order.
        assertEquals(View.GONE, root.findViewById(R.id.invoice_button_mail).getVisibility());
        // The backend now marks the order paid, and tapping the invoice fetches the status again,
        // which becomes Completed.
        assertTrue(BackendServer.markOrderPaid(1002));
        root.findViewById(R.id.navigate_invoice).performClick();
        AppHost.waitUntil(() -> "Completed".equals(text(root, R.id.invoice_customer_payment_information_status_status)), 10000);
        // Download fetches the invoice and writes a PDF named for the order into external storage.
        root.findViewById(R.id.invoice_button_download).performClick();
        AppHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Invoice has been downloaded", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "LeoCoin/files/Invoice-1002.pdf").isFile());
    }

    /** Job 20: mail sends the invoice to the customer's address. */
    @Test
    public void mailSendsInvoiceToCustomer() {
        Invoice invoice = openInvoice("1001");
        View root = invoice.getWindow().getDecorView();
        assertEquals("Email : john.doe@example.com", text(root, R.id.invoice_customer_email));
        root.findViewById(R.id.invoice_button_mail).performClick();
        AppHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Invoice has been mailed", ShadowToast.getTextOfLatestToast());
        // The backend records each mail as the order id and the address, and exactly one was sent.
        assertEquals("[1001 -> john.doe@example.com]", BackendServer.mails().toString());
    }

    /** Job 20: an unknown order shows the backend's message, and there is nothing to download. */
    @Test
    public void unknownOrderIsReportedAndNotDownloaded() {
        AppHost.loggedInMain("thamesshop", "Thames@2024").getSharedPreferences("MyPrefs", 0).edit()
                .putString("orderid", "9999").commit();
        Invoice invoice = Robolectric.buildActivity(Invoice.class).setup().get();
        // The toast carries the backend's message for the missing order.
        AppHost.waitUntil(() -> "Order not found".equals(ShadowToast.getTextOfLatestToast()), 10000);
        invoice.findViewById(R.id.invoice_button_download).performClick();
        // The download fails with a toast, and the files directory is never created.
        AppHost.waitUntil(() -> "Couldn't downloaded the Invoice".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "LeoCoin/files").exists());
    }

    /** Page 12 is the logged-in drawer's position 9 ("Invoice history"). */
    private static OrderHistoryFragment openHistory(MainActivity main) {
        main.openPage(9);
        // The cast fails if position 9 opened any other page.
        return (OrderHistoryFragment) AppHost.page(main);
    }

    /** Waits for a new list and for every load under way (a spinner choice may start two) to end. */
    private static ListAdapter nextLoad(ListView list, ListAdapter before) {
        // Passing a null before accepts any adapter. A new adapter object marks a finished load,
        // and a hidden latest dialog means no load is still running.
        AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter() != before
                && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        return list.getAdapter();
    }

    private static String rowIds(ListView list, ListAdapter adapter) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Joins the text of each row's ididididididid view with spaces and trims the end,
            // giving for example 1002 1001. Each row is built fresh with a null convertView.
            ids.append(text(adapter.getView(i, null, list), R.id.ididididididid)).append(' ');
        }
        return ids.toString().trim();
    }

    /** Job 21: orders by status, search by order id in a status, Detail opens that invoice. */
    @Test
    public void invoiceHistoryByStatusSearchAndDetail() {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        OrderHistoryFragment history = openHistory(main);
        ListView list = (ListView) history.getView().findViewById(R.id.ordersList);
        Spinner status = (Spinner) history.getView().findViewById(R.id.filterSpinner);
        ListAdapter recent = nextLoad(list, null);
        // The first load lists both orders, 1002 before 1001.
        assertEquals("1002 1001", rowIds(list, recent));
        View row = recent.getView(0, null, list);
        // The row shows the amount with its currency, the converted amount with a LEO suffix, and
        // the status.
        assertEquals("GBP7.5", text(row, R.id.amount));
        assertEquals("30.0 LEO", text(row, R.id.addressContent));
        assertEquals("Pending", text(row, R.id.txtTick));
        // Spinner position 1 lists only the completed orders, here 1001.
        status.setSelection(1);
        ListAdapter completed = nextLoad(list, recent);
        assertEquals("1001", rowIds(list, completed));
        ((EditText) history.getView().findViewById(R.id.search_edit_txt)).setText("1001");
        // The search looks within the chosen status and finds 1001.
        history.getView().findViewById(R.id.searchBtn).performClick();
        ListAdapter found = nextLoad(list, completed);
        assertEquals("1001", rowIds(list, found));
        // Detail stores the row's order id as orderid and starts Invoice.
        found.getView(0, null, list).findViewById(R.id.detail).performClick();
        Intent invoice = shadowOf(main).getNextStartedActivity();
        assertEquals(Invoice.class.getName(), invoice.getComponent().getClassName());
        assertEquals("1001", main.getSharedPreferences("MyPrefs", 0).getString("orderid", null));
    }

    /** Job 21: an order id not in the chosen status finds nothing; an expired token leads to logout. */
    @Test
    public void searchWithoutMatchAndExpiredTokenLogsOut() {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        OrderHistoryFragment history = openHistory(main);
        ListView list = (ListView) history.getView().findViewById(R.id.ordersList);
        ListAdapter recent = nextLoad(list, null);
        ((Spinner) history.getView().findViewById(R.id.filterSpinner)).setSelection(2);
        // Spinner position 2 lists the pending orders.
        ListAdapter pending = nextLoad(list, recent);
        ((EditText) history.getView().findViewById(R.id.search_edit_txt)).setText("1001");
        history.getView().findViewById(R.id.searchBtn).performClick();
        nextLoad(list, pending);
        // 1001 is not pending, so the search ends empty with a toast.
        assertEquals("No records found", ShadowToast.getTextOfLatestToast());

        main.getSharedPreferences("MyPrefs", 0).edit().putString("token", "expired").commit();
        // Clears queued intents first, so the wait below sees only the logout intent caused by the
        // expired token.
        shadowOf(main).clearNextStartedActivities();
        openHistory(main);
        AppHost.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        Intent logout = shadowOf(main).getNextStartedActivity();
        assertEquals(19, logout.getIntExtra("FragmentId", -1));
        MainActivity again = Robolectric.buildActivity(MainActivity.class, logout).setup().get();
        // Building MainActivity from that intent logs out, which removes token from MyPrefs.
        AppHost.waitUntil(() -> !again.getSharedPreferences("MyPrefs", 0).contains("token"), 10000);
    }

    /** Job 21: a status change whose load fails leaves the list in step with its adapter; an order id beyond long range finds nothing. */
    @Test
    public void failedLoadAndOverlongSearchKeepListInStep() {
        MainActivity main = AppHost.loggedInMain("thamesshop", "Thames@2024");
        OrderHistoryFragment history = openHistory(main);
        ListView list = (ListView) history.getView().findViewById(R.id.ordersList);
        assertEquals(2, nextLoad(list, null).getCount());
        // Keeps the first load's dialog so the failing load's new dialog can be told apart from
        // it. settle then takes the backend away.
        Dialog shown = ShadowDialog.getLatestDialog();
        AppHost.settle();
        ((Spinner) history.getView().findViewById(R.id.filterSpinner)).setSelection(1);
        // Waits for the new dialog from the failing load to be shown and then hidden.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != shown && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        // After the failed load, the ListView's count must still equal its adapter's count.
        assertEquals(list.getAdapter().getCount(), list.getCount());
        ((EditText) history.getView().findViewById(R.id.search_edit_txt)).setText("99999999999999999999");
        history.getView().findViewById(R.id.searchBtn).performClick();
        assertEquals("No records found", ShadowToast.getTextOfLatestToast());
    }
}
