/*
 * Schedules a sleep timer and reports how long it has left. schedule cancels any pending
 * SleepReceiver broadcast, then sets both LauncherState.scheduleSleep and an AlarmManager alarm.
 * It saves the deadline in the sleep_timer preferences as wall-clock time, elapsed realtime and
 * boot count. getRemainingMillis first uses a positive LauncherState value, then reads those
 * preferences, clearing them when the broadcast is gone, the deadline has passed or the boot count
 * has changed. recurrenceToString turns the remaining time into a label in whole minutes or hours.
 */
package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;

import java.util.List;

import ru.brivotra.launcher.SleepReceiver;

public abstract class SleepTimer {
  public static final List PRESET_MINUTES = CollectionUtils.listOf(new Integer[]{15, 30, 45, 60, 90, 120});

  /**
   * A missing setting gives -1 through the getInt default, and any thrown failure also maps to -1,
   * which callers treat as unknown.
   */
  public static int getBootCount(Context context) {
    Object result;
    try {
      result =
          Integer.valueOf(Settings.Global.getInt(context.getApplicationContext().getContentResolver(), "boot_count", -1));
    } catch (Throwable th) {
      result = new Failure(th);
    }
    Integer num = -1;
    if (result instanceof Failure) {
      result = num;
    }
    return ((Number) result).intValue();
  }

  public static long getRemainingMillis(Context context) {
    context.getClass();
    // A positive value from LauncherState is returned before any stored preference is read.
    long aliveMs = LauncherState.getSleepRemainingMillis();
    if (aliveMs > 0) {
      return aliveMs;
    }
    SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("sleep_timer", 0);
    long atElapsed = prefs.getLong("at_elapsed", 0L);
    // The elapsed-realtime deadline is checked first; the wall-clock "at" key is used only when
    // at_elapsed is missing or non-positive.
    if (atElapsed > 0) {
      // A null lookup for the request-code-42 SleepReceiver broadcast is taken to mean no alarm is
      // pending, so the stored state is cleared.
      if (PendingIntent.getBroadcast(context.getApplicationContext(), 42, new Intent(context.getApplicationContext(), SleepReceiver.class), 603979776) != null) {
        // Integer.MIN_VALUE marks a missing stored boot count, and if either side is unknown the
        // reboot check is skipped.
        int prefBootCount = prefs.getInt("boot_count", Integer.MIN_VALUE);
        int currentBootCount = getBootCount(context);
        // A reboot invalidates the elapsed-realtime based deadline.
        if (prefBootCount != Integer.MIN_VALUE
            && currentBootCount != -1
            && prefBootCount != currentBootCount) {
          prefs.edit().remove("at").remove("at_elapsed").remove("boot_count").apply();
          return 0L;
        }
        // Example: at_elapsed 5,000,000 with elapsedRealtime 4,700,000 leaves 300,000 ms, which is
        // five minutes.
        long remaining = atElapsed - SystemClock.elapsedRealtime();
        if (remaining <= 0) {
          prefs.edit().remove("at").remove("at_elapsed").remove("boot_count").apply();
          return 0L;
        }
        return remaining;
      } else {
        prefs.edit().remove("at").remove("at_elapsed").remove("boot_count").apply();
        return 0L;
      }
    } else {
      // This path measures against wall-clock time rather than elapsed realtime.
      long at = prefs.getLong("at", 0L);
      if (at <= 0) {
        return 0L;
      }
      if (PendingIntent.getBroadcast(context.getApplicationContext(), 42, new Intent(context.getApplicationContext(), SleepReceiver.class), 603979776) != null) {
        long remaining2 = at - System.currentTimeMillis();
        if (remaining2 <= 0) {
          prefs.edit().remove("at").apply();
          return 0L;
        }
        return remaining2;
      } else {
        prefs.edit().remove("at").apply();
        return 0L;
      }
    }
  }

  public static void schedule(int minutes, Context context) {
    context.getClass();
    Context appContext = context.getApplicationContext();
    AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(android.app.AlarmManager.class);
    // Any earlier alarm is cancelled in AlarmManager and as a PendingIntent first, so a new call
    // replaces the old timer rather than adding to it.
    PendingIntent existingPi = PendingIntent.getBroadcast(appContext, 42, new Intent(appContext, SleepReceiver.class), 603979776);
    if (existingPi != null) {
      if (alarmManager != null) alarmManager.cancel(existingPi);
      existingPi.cancel();
    }
    // Zero or negative minutes turn the timer off: LauncherState gets 0 and all stored keys are
    // removed.
    if (minutes <= 0) {
      LauncherState.scheduleSleep(0);
      appContext.getApplicationContext().getSharedPreferences("sleep_timer", 0).edit().remove("at").remove("at_elapsed").remove("boot_count").apply();
      return;
    }
    // The multiplication is done in long, so large minute counts do not overflow int; e.g. 30
    // minutes adds 1,800,000 ms.
    long triggerWallClock = System.currentTimeMillis() + minutes * 60000L;
    long triggerElapsedRealtime = SystemClock.elapsedRealtime() + minutes * 60000L;
    // The state is saved if either LauncherState or the alarm accepted the timer; if both failed,
    // the keys are cleared.
    boolean staticOk = LauncherState.scheduleSleep(minutes);
    boolean alarmOk = false;
    if (alarmManager != null) {
      Object alarmResult;
      // Any exception while creating or setting the alarm becomes false instead of propagating.
      try {
        PendingIntent pi = PendingIntent.getBroadcast(appContext.getApplicationContext(), 42, new Intent(appContext.getApplicationContext(), SleepReceiver.class), 201326592);
        pi.getClass();
        // The trigger time passed here is the elapsed-realtime deadline, the same value stored as
        // at_elapsed below.
        alarmManager.set(2, triggerElapsedRealtime, pi);
        alarmResult = Boolean.TRUE;
      } catch (Throwable th) {
        alarmResult = new Failure(th);
      }
      if (alarmResult instanceof Failure) alarmResult = Boolean.FALSE;
      alarmOk = (Boolean) alarmResult;
    }
    if (staticOk || alarmOk) {
      appContext.getApplicationContext().getSharedPreferences("sleep_timer", 0).edit()
          .putLong("at", triggerWallClock)
          .putLong("at_elapsed", triggerElapsedRealtime)
          .putInt("boot_count", getBootCount(appContext))
          .apply();
    } else {
      appContext.getApplicationContext().getSharedPreferences("sleep_timer", 0).edit().remove("at").remove("at_elapsed").remove("boot_count").apply();
    }
  }

  public static String recurrenceToString(Context context) {
    context.getClass();
    long remaining = getRemainingMillis(context);
    // A non-positive remaining time returns the off label.
    if (remaining <= 0) return "Выкл.";
    // Rounds up to whole minutes: 61,000 ms becomes 2 and 60,000 ms stays 1.
    int minutes = (int) ((remaining + 59999L) / 60000L);
    if (minutes < 1) minutes = 1;
    // From an hour upward the label shows hours, adding minutes only when they are non-zero; e.g.
    // 95 minutes shows 1 h 35 min.
    if (minutes >= 60) {
      int hours = minutes / 60;
      int mins = minutes % 60;
      if (mins == 0) return TextFormat.surround(hours, "Через ", " ч");
      return "Через " + hours + " ч " + mins + " мин";
    }
    return TextFormat.surround(minutes, "Через ", " мин");
  }

  public static String formatRemaining(Context context) {
    return recurrenceToString(context);
  }
}
