/*
 * Drives HomeButtonService directly with KeyEvents and performAction calls. Results are read from
 * the shadow application's started activities, the shadow service's global actions, toasts, and
 * static fields of the service and RemoteKeyStore. The first test follows one sequence: a Home
 * press, a volume key, and an unbound key that is then bound to caffeine. It goes on to toggle
 * caffeine on and off and to run the power-menu and cleanup actions. The second test lists the
 * service as enabled, clears its cached state and waits for the background refresh to fill it.
 */
package ru.brivotra.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.core.ByteKey;
import app.core.RemoteKeyStore;

/**
 * The Home key brings MainActivity forward as a hardware press, volume keys are
 * taken by the service, a remote key bound to "caffeine" toggles the screen wake lock, and the
 * power menu and cleanup actions run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeButtonJobTest {

    @Test
    public void homeKeyRelaunchesHomeAndBoundKeyRunsCaffeine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeButtonService service = Robolectric.buildService(HomeButtonService.class).create().get();

        // Both halves of the Home press are consumed; afterwards MainActivity must be the next
        // started activity, with retv_home_key set.
        assertTrue(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertTrue(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME)));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("retv_home_key", false));

        assertTrue(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // A key with no binding yet is not consumed, so the event is not taken from the foreground
        // app.
        assertFalse(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED)));

        // Binds PROG_RED to caffeine. The same key is then consumed on down and up, and after that
        // caffeine is on, stored in the options preferences, and the static wake lock is held.
        assertTrue(RemoteKeyStore.INSTANCE.saveKey(app, KeyEvent.KEYCODE_PROG_RED, "", "caffeine", 1));
        assertTrue(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED)));
        assertTrue(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_RED)));
        assertTrue(RemoteKeyStore.caffeineOn);
        assertTrue(app.getSharedPreferences(RemoteKeyStore.OPTIONS, 0).getBoolean("caffeine", false));
        assertTrue(HomeButtonService.wakeLock.isHeld());

        // Running the action a second time turns caffeine off and releases the lock.
        service.performAction("caffeine");
        assertFalse(RemoteKeyStore.caffeineOn);
        assertFalse(HomeButtonService.wakeLock.isHeld());

        service.performAction("power_menu");
        // The power-dialog global action must be the only one the service has performed.
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG), shadowOf(service).getGlobalActionsPerformed());
        service.performAction("cleanup");
        // Cleanup shows a progress toast first. The loop idles the main looper for up to 60 × 50
        // ms, three seconds, until another toast replaces it. That toast must report either freed
        // memory or an optimised state, followed by the free amount in MB.
        assertEquals("Оптимизация памяти…", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 60 && ShadowToast.getTextOfLatestToast().startsWith("Оптимизация"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("(Освобождено \\d+ МБ · |Память оптимизирована · )свободно \\d+ МБ"));
    }

    /** The service's key filtering takes the default-home state from BackgroundTask4 18, run off its thread, one at a time. */
    @Test
    public void theDefaultHomeStateIsRefreshedOffTheServiceThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Lists this service in the secure enabled_accessibility_services setting before the
        // refresh reads it.
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services",
                new android.content.ComponentName(app, HomeButtonService.class).flattenToString());
        HomeButtonService service = Robolectric.buildService(HomeButtonService.class).create().get();
        // cachedState is static. It is cleared before the refresh, so the value compared comes
        // from this run, and cleared again afterwards so it does not reach later tests.
        HomeButtonService.cachedState = null;
        service.updateServiceFlags();
        // Waits at most 50 × 20 ms, one second, for the initialized flag to drop before comparing.
        for (int i = 0; i < 50 && HomeButtonService.initialized.get(); i++) {
            Thread.sleep(20);
        }
        assertEquals(ByteKey.isEnabled(app), HomeButtonService.cachedState);
        HomeButtonService.cachedState = null;
    }
}
