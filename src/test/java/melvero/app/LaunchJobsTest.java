package melvero.app;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import melvero.dataaccess.implementation.MerchantDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2, 3 and 29: launch and first-run sync, drawer, language choice, periodic update. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
        AppHost.grantDeclaredPermissions();
    }

    @Test
    public void launchStoresMerchantsAndOpensHome() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        assertNotNull(splash.get().findViewById(android.R.id.content));
        AppHost.waitUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null, 20000);
        assertEquals(9, new MerchantDAO(splash.get()).getAllMerchants().size());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppHost.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null, 5000);
        assertEquals(MerchantSearchFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
    }
}
