/*
 * Launch script run as a Robolectric test. It starts the backend, grants the permissions and opens
 * SplashScreen with a launcher intent. It then waits until SplashScreen starts its next activity,
 * builds MainActivity from that intent and drains background work. It writes a PNG of each screen
 * under target/screens.
 */
package melvero.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a device does: the backend stand-in, the installed permissions, then
 * SplashScreen from the launcher, followed to MainActivity. Writes a screenshot of each screen.
 * Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        AppHost.startBackend();
        AppHost.grantDeclaredPermissions();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), SplashScreen.class);
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        screenshot(splash, "1-splash");
        // peek leaves the intent in place, so getNextStartedActivity can remove it on the next
        // line.
        AppHost.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 30000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // settle lets MainActivity's background tasks deliver before the second screenshot; it
        // also stops the backend.
        AppHost.settle();
        screenshot(main, "2-main");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // Each side is at least 1, because a bitmap can't have a zero side, so a root that has not
        // been laid out still gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and the parent folders are created if
        // they are missing.
        File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
