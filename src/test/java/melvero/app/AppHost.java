package melvero.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device does for the app under Robolectric: the backend stand-in on this machine, the
 * permissions an installed targetSdk 22 app holds, and waiting for the app's background work.
 */
public final class AppHost {

    private static BackendServer backend;

    private AppHost() {
    }

    /** Starts the backend stand-in afresh, with its seeded state. */
    public static synchronized void startBackend() {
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
}
