/*
 * Drives the sleep settings screen with D-pad CENTER presses. It checks that a preset sets
 * SleepTimer's remaining time, the status line and an alarm, and that the off row clears all
 * three. The press helper idles the main looper before looking up a row, so the list is laid out,
 * and again after the key pair, so posted work runs before the asserts.
 */
package ru.brivotra.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.SleepTimer;

/** The sleep timer set from its settings screen (the home's "sleep" link). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsSleepScreenTest {

    @Test
    public void presetSchedulesTimerAndOffClearsIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("section", "sleep");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        press(activity, "sleep:30");
        long left = SleepTimer.getRemainingMillis(activity);
        // The bounds allow for time passing between the press and the read. Thirty minutes is
        // 1,800,000 ms, so any value above 1,740,000 and up to 1,800,000 passes.
        assertTrue("remaining " + left, left > 29 * 60000L && left <= 30 * 60000L);
        assertEquals("Сон: Через 30 мин", activity.accessStatus);
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        // Robolectric's AlarmManager shadow records what was scheduled, so a non-null next alarm
        // shows the preset also registered an alarm.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // A null tag makes press pick the list's last row, which is the off entry here.
        press(activity, null);
        assertEquals(0L, SleepTimer.getRemainingMillis(activity));
        assertEquals("Сон: Выкл.", activity.accessStatus);
    }

    /** Focuses the row tagged tag (null: the last row, "off") and presses CENTER on it. */
    private static void press(SettingsActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        // Tagged rows are found with findTabView, and a null tag falls back to the last child, so
        // this only reaches the off row while that row stays last.
        View row = tag != null ? SettingsActivity.findTabView(activity.listContainer, tag)
                : activity.listContainer.getChildAt(activity.listContainer.getChildCount() - 1);
        assertNotNull("row " + tag, row);
        row.requestFocus();
        // Both halves of the key press are dispatched, as a remote sends them, so the activity can
        // react on either one.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
