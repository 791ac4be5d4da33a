/*
 * Shared helpers for Robolectric tests that run the app. They keep one static backend server that
 * each test restarts and stops, grant the manifest's permissions in one step, and poll a condition
 * by idling the main looper and then sleeping briefly. Tests call startBackend and
 * grantDeclaredPermissions first. Next they call startMain or loggedInMain, which use page to poll
 * until a fragment fills the content frame. They call settle last, which drains the AsyncTask pool
 * before it stops the server.
 */
package melvero.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device does for the app under Robolectric: the backend stand-in on this machine, the
 * permissions an installed targetSdk 22 app holds, and waiting for the app's background work.
 */
public final class AppHost {

    /**
     * The one running server, shared by every caller; it is null before the first start and again
     * after settle.
     */
    private static BackendServer backend;

    private AppHost() {
    }

    /** Starts the backend stand-in afresh, with its seeded state. */
    public static synchronized void startBackend() {
        // Stopping the previous server first frees its fixed port before the new one binds to it.
        if (backend != null) {
            backend.stop();
        }
        backend = BackendServer.start(18080);
    }

    /** Grants every permission the manifest declares, as installing the app does. */
    public static void grantDeclaredPermissions() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    public static void waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Idling first delivers whatever background tasks have posted to the main thread, so
            // the check sees their results. The check comes before the deadline test, so a
            // condition that turns true late still passes. A zero timeout with an always-true
            // condition just idles the looper once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's background tasks finish and deliver their results. */
    private static void awaitBackgroundWork() {
        // The cast assumes the AsyncTask pool is a ThreadPoolExecutor, which it has to be to
        // report active and queued counts.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Idle means no task is running and none is queued. A task that finished just before the
        // check may still have its result waiting on the main looper, which is why the looper is
        // idled once more.
        waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), 20000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app's background tasks finish before a test ends, then frees the backend's port
     * for the next test, which may run in another sandbox.
     */
    public static synchronized void settle() {
        // Waiting comes before stopping, so tasks still in flight get their answers. Clearing the
        // field keeps a later settle from stopping the same server twice.
        awaitBackgroundWork();
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** Opens MainActivity as SplashScreen does, on Home, and waits until Home has loaded. */
    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> page(main) != null, 5000);
        awaitBackgroundWork();
        return main;
    }

    /** The fragment shown in MainActivity's content frame. */
    public static Fragment page(MainActivity main) {
        // Runs committed transactions that have not executed yet, so a page that was just opened
        // is the one found; returns null while the frame is empty.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Logs in through the Login page, as a user does, and waits for Update Profile to load. */
    public static MainActivity loggedInMain(String user, String password) {
        MainActivity main = startMain();
        // Page 6 is the Login page; its fields are filled and its button is clicked directly on
        // its views.
        main.openPage(6);
        Fragment login = page(main);
        ((EditText) login.getView().findViewById(R.id.username)).setText(user);
        ((EditText) login.getView().findViewById(R.id.password)).setText(password);
        login.getView().findViewById(R.id.loginbtn).performClick();
        // Both must hold: the profile page is showing, and MyPrefs, opened with mode 0 (private),
        // holds currencyId, which shows that the login's data was stored.
        waitUntil(() -> page(main) instanceof MerchantProfileFragment
                && main.getSharedPreferences("MyPrefs", 0).contains("currencyId"), 20000);
        return main;
    }
}
