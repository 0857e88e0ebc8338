/*
 * Sets up a device where the boot receiver is enabled, the other home package is installed and
 * usage access is allowed. It then checks that the boot broadcast starts YaosHomeService, and that
 * the service starts MainActivity once that home's activity shows as resumed. The service is built
 * from the exact intent the receiver sent, so its boot flag reaches onStartCommand. The activity
 * start arrives asynchronously, so the test polls for it.
 */
package ru.brivotra.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsageStatsManager;

import app.core.DialogFactory;

/**
 * On YaOS with home mode on, the boot broadcast starts YaosHomeService in the foreground,
 * and when the YaOS home activity comes to the front the service opens MainActivity instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YaosHomeJobTest {

    @Test
    public void bootStartsServiceWhichReplacesYaosHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Home mode is the receiver's enabled state, switched on here directly.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, YaosBootReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        PackageInfo yaos = new PackageInfo();
        yaos.packageName = "com.yandex.tv.home";
        shadowOf(app.getPackageManager()).installPackage(yaos);
        // Usage access lets the service read resumed-activity events from UsageStatsManager.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        new YaosBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(YaosHomeService.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("boot", false));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the boot was a while ago
        // The screen is marked interactive, and a resume event for the home activity from one
        // second ago is added; this is the state the service reacts to.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage("com.yandex.tv.home").setClass("com.yandex.tv.home.HomeActivity")
                .setTimeStamp(System.currentTimeMillis() - 1000).setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
        // Start flags 0 and start id 1.
        ServiceController<YaosHomeService> controller = Robolectric.buildService(YaosHomeService.class, start).create().startCommand(0, 1);
        try {
            assertEquals(4110, shadowOf(controller.get()).getLastForegroundNotificationId());
            assertTrue(DialogFactory.yaosHomeActive);
            Intent home = null;
            // Up to 60 polls, 50 ms apart (about three seconds).
            for (int i = 0; i < 60 && home == null; i++) {
                Thread.sleep(50);
                home = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull(home);
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            assertTrue(home.getBooleanExtra("retv_home_key", false));
        } finally {
            // The service is destroyed in finally, so a failed assertion does not leave it running
            // into later tests.
            controller.destroy();
        }
    }
}
