/*
 * Tracks how long the foreground app stays in use, applies per-app daily limits and keeps a
 * seven-day usage history. All of this is static state, saved as JSON strings in the "screentime"
 * shared preferences. checkCurrentApp switches the tracked package, credits the elapsed time to
 * the previous package through tick, and reports whether the new package has reached its limit.
 * tick adds elapsed real time to today's history and, for limited apps, to the daily usage
 * counter, then schedules a background sync when data is dirty. resetIfNewDay clears usage and
 * extra time when the local date changes, and setup builds weekly statistics from the history.
 */
package app.core;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import ru.brivotra.launcher.SettingsActivity;

public final class ScreenTimeTracker {
    /**
     * Set when usedTime gains time and cleared on a day reset. Together with dirtyHistory it
     * decides whether scheduleSync starts a write.
     */
    public static boolean dirtyUsage;
    /**
     * Once this is true, loadPrefs skips rereading preferences, so the in-memory objects remain
     * the working copy.
     */
    public static boolean loaded;
    public static final ScreenTimeTracker INSTANCE = new ScreenTimeTracker();
    public static final ScreenTimeTracker instance = INSTANCE;
    public static final List timeLimitSteps = CollectionUtils2.asList(new Integer[]{0, 30, 60, 90, 120, 180});
    /**
     * The package currently credited with time; an empty value means nothing is tracked and tick
     * credits no time.
     */
    public static String currentPackage = "";
    /**
     * The date key stored alongside used and extra time; resetIfNewDay compares it with todayKey.
     */
    public static String currentDay = "";
    /**
     * Per-package values: limits holds the daily limit in minutes, extraTime holds minutes that
     * isLimitReached adds on top, and usedTime holds today's milliseconds for limited packages.
     */
    public static JSONObject limits = new JSONObject();
    public static JSONObject usedTime = new JSONObject();
    public static JSONObject extraTime = new JSONObject();
    /**
     * Maps a yyyy-MM-dd day key to an object of package name to milliseconds used that day.
     */
    public static JSONObject history = new JSONObject();
    /**
     * While this flag is set, scheduleSync does not queue another sync task.
     */
    public static final AtomicBoolean syncRunning = new AtomicBoolean(false);
    public static volatile String pending = "";
    /**
     * Taken from elapsedRealtime, so changes to the wall clock do not distort the measured
     * interval.
     */
    public static long lastTickTime = 0;
    public static volatile PowerManager powerManager = null;
    public static long lastSyncTime = 0;
    public static boolean dirtyHistory = false;
    /**
     * Bounds of the cached local day and the zone offset they were computed with. The MIN_VALUE
     * starting values force the first refreshDay call to compute them.
     */
    public static long dayStartMillis = Long.MIN_VALUE;
    public static long dayEndMillis = Long.MIN_VALUE;
    public static int zoneOffset = Integer.MIN_VALUE;
    public static String todayKey = "";
    public static String weekAgoKey = "";
    /**
     * The formatter, calendar and date are shared and reused instead of being allocated on each
     * call.
     */
    public static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
    public static final Calendar calendar = Calendar.getInstance();
    public static final Date scratchDate = new Date();

    public static void loadPrefs(Context context) {
        if (loaded) {
            return;
        }
        currentDay = context.getApplicationContext().getSharedPreferences("screentime", 0).getString("day", "");
        if (currentDay == null) {
            currentDay = "";
        }
        limits = readJson(context, "limits");
        usedTime = readJson(context, "used");
        extraTime = readJson(context, "extra");
        history = readJson(context, "history");
        loaded = true;
    }

    public static void scheduleSync(Context context, boolean z) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Example: with z false and the last sync 200000 ms ago, nothing happens. A forced call,
        // or one made 300000 ms or more after the last sync, proceeds, but only if history or
        // usage is dirty.
        if (z || elapsedRealtime - lastSyncTime >= 300000L) {
            if (dirtyHistory || dirtyUsage) {
                // lastSyncTime advances even when a sync is already running, which restarts the
                // five-minute wait.
                lastSyncTime = elapsedRealtime;
                Context applicationContext = context.getApplicationContext();
                if (syncRunning.compareAndSet(false, true)) {
                    ShoreExecutors.ioExecutor.execute(new BackgroundTask4(applicationContext, (byte) 28));
                }
            }
        }
    }

    public static String formatDay(long millis) {
        SimpleDateFormat simpleDateFormat = dayFormat;
        TimeZone timeZone = TimeZone.getDefault();
        // The formatter follows the current default zone, so day keys change when the device zone
        // changes.
        if (!StringUtils2.areEqual(simpleDateFormat.getTimeZone(), timeZone)) {
            simpleDateFormat.setTimeZone(timeZone);
        }
        Date date = scratchDate;
        date.setTime(millis);
        return simpleDateFormat.format(date);
    }

    /**
     * Example: 45 gives withSuffix(45, " мин"), 120 gives withSuffix(2, " ч"), and 135 gives "2 ч
     * 15 мин". Zero or negative input gives "0 мин".
     */
    public static String formatMinutes(int minutes) {
        if (minutes <= 0) {
            return "0 мин";
        }
        if (minutes < 60) {
            return TextFormat.withSuffix(minutes, " мин");
        }
        int rest = minutes % 60;
        if (rest == 0) {
            return TextFormat.withSuffix(minutes / 60, " ч");
        }
        return (minutes / 60) + " ч " + rest + " мин";
    }

    public static String formatLimit(int minutes) {
        if (minutes <= 0) {
            return "Без лимита";
        }
        // 30, 60 and 90 have fixed wording. Other values fall back to hours and minutes, so 150
        // gives "2 ч 30 мин" and 180 gives withSuffix(3, " ч").
        if (minutes == 30) {
            return "30 мин";
        }
        if (minutes == 60) {
            return "1 час";
        }
        if (minutes == 90) {
            return "1,5 часа";
        }
        int rest = minutes % 60;
        if (rest == 0) {
            return TextFormat.withSuffix(minutes / 60, " ч");
        }
        return (minutes / 60) + " ч " + rest + " мин";
    }

    /**
     * A missing preference reads as "{}". Any read or parse failure yields a new empty JSONObject
     * instead of throwing.
     */
    public static JSONObject readJson(Context context, String str) {
        Object result;
        try {
            String string = context.getApplicationContext().getSharedPreferences("screentime", 0).getString(str, "{}");
            result = new JSONObject(string != null ? string : "{}");
        } catch (Throwable th) {
            result = new Failure(th);
        }
        JSONObject jSONObject = new JSONObject();
        return (JSONObject) (result instanceof Failure ? jSONObject : result);
    }

    public static void refreshDay() {
        long currentTimeMillis = System.currentTimeMillis();
        TimeZone timeZone = TimeZone.getDefault();
        int offset = timeZone.getOffset(currentTimeMillis);
        // Recomputes only when now falls outside [dayStartMillis, dayEndMillis), when the zone
        // offset has changed, or when no key exists yet; most calls do no calendar work.
        if (dayStartMillis > currentTimeMillis || currentTimeMillis >= dayEndMillis || zoneOffset != offset || todayKey.length() <= 0) {
            Calendar calendar2 = calendar;
            calendar2.setTimeZone(timeZone);
            calendar2.setTimeInMillis(currentTimeMillis);
            // Fields 11 to 14 are hour of day, minute, second and millisecond, zeroed here to
            // reach local midnight. Adding one to field 5, the day of month, gives the next local
            // midnight, so days with a clock shift keep their real length.
            calendar2.set(11, 0);
            calendar2.set(12, 0);
            calendar2.set(13, 0);
            calendar2.set(14, 0);
            dayStartMillis = calendar2.getTimeInMillis();
            calendar2.add(5, 1);
            dayEndMillis = calendar2.getTimeInMillis();
            zoneOffset = offset;
            todayKey = formatDay(currentTimeMillis);
            // 518400000 ms is six days, so the history window is today plus the six days before
            // it.
            weekAgoKey = formatDay(currentTimeMillis - 518400000L);
        }
    }

    public static void setPending(String value) {
        pending = value;
    }

    public static String takePending() {
        String value = pending;
        pending = "";
        return value;
    }

    public final void tick(Context context, boolean z) {
        try {
            loadPrefs(context);
            // lastTickTime is updated before any early return, so an interval that gets skipped is
            // never credited later.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long elapsed = elapsedRealtime - lastTickTime;
            lastTickTime = elapsedRealtime;
            PowerManager powerManager2 = powerManager;
            if (powerManager2 == null && (powerManager2 = (PowerManager) context.getApplicationContext().getSystemService(PowerManager.class)) != null) {
                powerManager = powerManager2;
            }
            // While the screen is off, no time is credited and a sync is forced.
            if (powerManager2 != null && !powerManager2.isInteractive()) {
                scheduleSync(context, true);
                return;
            }
            // Intervals of zero, negative, or more than 600000 ms (ten minutes) are discarded.
            if (currentPackage.length() == 0 || elapsed <= 0 || elapsed > 600000L) {
                if (z) {
                    scheduleSync(context, true);
                }
                return;
            }
            refreshDay();
            long sinceDayStart = System.currentTimeMillis() - dayStartMillis;
            if (sinceDayStart < 0) {
                sinceDayStart = 0;
            }
            // Clipping to the time since midnight keeps an interval that crosses midnight from
            // counting fully toward today. Example: a 5-minute interval ending 2 minutes after
            // midnight credits 120000 ms.
            long min = Math.min(elapsed, sinceDayStart);
            String packageName = context.getPackageName();
            // Time in this launcher's own package is kept out of history, but it still counts
            // toward the launcher's limit if one is set.
            if (!StringUtils2.areEqual(currentPackage, packageName)) {
                refreshDay();
                String today = todayKey;
                JSONObject dayUsage = history.optJSONObject(today);
                if (dayUsage == null) {
                    dayUsage = new JSONObject();
                    history.put(today, dayUsage);
                }
                String pkg = currentPackage;
                dayUsage.put(pkg, dayUsage.optLong(pkg, 0L) + min);
                refreshDay();
                String weekAgo = weekAgoKey;
                // Drop history days older than a week.
                ArrayList expired = new ArrayList();
                Iterator<String> keys = history.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // yyyy-MM-dd keys sort lexicographically in date order, so a plain string
                    // compare finds days before weekAgoKey. Removal happens after the key loop, so
                    // the iterator is not disturbed.
                    if (key.compareTo(weekAgo) < 0) {
                        expired.add(key);
                    }
                }
                int size = expired.size();
                for (int index = 0; index < size; index++) {
                    history.remove((String) expired.get(index));
                }
                dirtyHistory = true;
            }
            // Only packages with a positive limit accumulate usedTime. The day reset runs first,
            // so time is not added to yesterday's counters.
            if (limits.optInt(currentPackage, 0) > 0) {
                resetIfNewDay(context);
                JSONObject used = usedTime;
                String pkg = currentPackage;
                used.put(pkg, used.optLong(pkg, 0L) + min);
                dirtyUsage = true;
            }
            scheduleSync(context, z);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Returns true as soon as any package has a limit above zero; an empty limits object gives
     * false.
     */
    public final synchronized boolean hasAnyLimit(SettingsActivity settingsActivity) {
        loadPrefs(settingsActivity);
        Iterator<String> keys = limits.keys();
        for (Iterator it = keys; it.hasNext();) {
            String key = (String) it.next();
            if (limits.optInt(key) > 0) {
                return true;
            }
        }
        return false;
    }

    public final synchronized void saveLimits(Context context, String str) {
        if (StringUtils.isEmpty(str)) {
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject(str);
            // Preferences are loaded before the assignment so that a later first-time loadPrefs
            // cannot replace the new limits with the stored ones. An invalid JSON string leaves
            // limits unchanged.
            loadPrefs(context);
            limits = jSONObject;
            context.getApplicationContext().getSharedPreferences("screentime", 0).edit().putString("limits", limits.toString()).apply();
        } catch (Throwable unused) {
        }
    }

    public final boolean isLimitReached(Context context, String str) {
        synchronized (this) {
            resetIfNewDay(context);
            boolean reached = false;
            int limitMinutes;
            synchronized (this) {
                resetIfNewDay(context);
                int limit = limits.optInt(str, 0);
                if (limit <= 0) {
                    limitMinutes = 0;
                } else {
                    // Example: a 60-minute limit with 15 extra minutes gives 75, which is reached
                    // once usedTime holds 4500000 ms. A zero limit ignores extra time and is never
                    // reached.
                    limitMinutes = limit + extraTime.optInt(str, 0);
                }
            }
            if (limitMinutes > 0) {
                long used = usedTime.optLong(str, 0L);
                if (used >= limitMinutes * 60000L) {
                    reached = true;
                }
            }
            return reached;
        }
    }

    public final synchronized int getLimit(SettingsActivity settingsActivity, String str) {
        loadPrefs(settingsActivity);
        return limits.optInt(str, 0);
    }

    public final synchronized boolean checkCurrentApp(Context context, String str) {
        // On a package change, tick runs first with a forced sync to credit the outgoing package.
        // lastTickTime is then restarted so the new package's time is measured from now. An empty
        // package name always returns false.
        boolean areEqual = str.equals(currentPackage);
        if (areEqual) {
            return str.length() > 0 && isLimitReached(context, str);
        }
        tick(context, true);
        currentPackage = str;
        lastTickTime = SystemClock.elapsedRealtime();
        return str.length() > 0 && isLimitReached(context, str);
    }

    public final synchronized void resetIfNewDay(Context context) {
        loadPrefs(context);
        refreshDay();
        String str = todayKey;
        // On a date change, used and extra time restart empty and the new day is written to
        // preferences. dirtyUsage is cleared because the emptied values are written right below.
        if (StringUtils2.areEqual(str, currentDay)) {
            return;
        }
        currentDay = str;
        usedTime = new JSONObject();
        extraTime = new JSONObject();
        dirtyUsage = false;
        context.getApplicationContext().getSharedPreferences("screentime", 0).edit().putString("day", str).putString("used", "{}").putString("extra", "{}").apply();
    }

    public final synchronized long getUsedMinutes(SettingsActivity settingsActivity, String str) {
        resetIfNewDay(settingsActivity);
        // Ticks without forcing a sync so that time spent up to now is included.
        tick(settingsActivity, false);
        // Integer division floors the result: 119999 ms reports 1 minute.
        return usedTime.optLong(str, 0L) / 60000L;
    }

    public final synchronized WeekStats setup(SettingsActivity settingsActivity) {
        loadPrefs(settingsActivity);
        tick(settingsActivity, true);
        DateFormat simpleDateFormat = new SimpleDateFormat("EE", new Locale("ru"));
        long currentTimeMillis = System.currentTimeMillis();
        ArrayList days = new ArrayList();
        LinkedHashMap totals = new LinkedHashMap();
        int weekMinutes = 0;
        int todayMinutes = 0;
        // Days run from six days ago up to today, so days is ordered oldest first with today last.
        for (int daysAgo = 6; -1 < daysAgo; daysAgo--) {
            long dayMillis = currentTimeMillis - daysAgo * 86400000L;
            String dayKey = formatDay(dayMillis);
            long dayTotal = 0;
            JSONObject dayUsage = history.optJSONObject(dayKey);
            if (dayUsage != null) {
                Iterator<String> keys = dayUsage.keys();
                while (keys.hasNext()) {
                    String pkg = keys.next();
                    long optLong = dayUsage.optLong(pkg, 0L);
                    dayTotal += optLong;
                    Long previous = (Long) totals.get(pkg);
                    totals.put(pkg, Long.valueOf((previous != null ? previous.longValue() : 0L) + optLong));
                }
            }
            // Each day's minutes are floored separately, and weekMinutes sums those floored
            // values.
            int minutes = (int) (dayTotal / 60000L);
            String label;
            if (daysAgo == 0) {
                label = "Сег.";
            } else {
                // Days other than today get a Russian weekday abbreviation with its first letter
                // uppercased, which is then passed through StringUtils.truncate with 2.
                String format = simpleDateFormat.format(new Date(dayMillis));
                if (format.length() > 0) {
                    String valueOf = String.valueOf(format.charAt(0));
                    String upperCase = valueOf.toUpperCase(Locale.ROOT);
                    format = upperCase + format.substring(1);
                }
                label = StringUtils.truncate(2, format);
            }
            days.add(new Pair2(label, Integer.valueOf(minutes)));
            if (daysAgo == 0) {
                todayMinutes = minutes;
            }
            weekMinutes += minutes;
        }
        Iterable<Map.Entry> entrySet = totals.entrySet();
        ArrayList apps = new ArrayList(CollectionUtils.sizeOrDefault(entrySet));
        for (Map.Entry entry : entrySet) {
            apps.add(new Pair2(entry.getKey(), Integer.valueOf((int) (((Number) entry.getValue()).longValue() / 60000L))));
        }
        // Apps with zero minutes for the week are dropped. The rest are sorted with
        // SortComparator2, and at most 12 are returned.
        ArrayList usedApps = new ArrayList();
        int size = apps.size();
        for (int index = 0; index < size; index++) {
            Object app = apps.get(index);
            if (((Number) ((Pair2) app).second).intValue() > 0) {
                usedApps.add(app);
            }
        }
        return new WeekStats(todayMinutes, weekMinutes, days,
                ListUtils.take(ListUtils.sortedWith(usedApps,
                        new SortComparator2((byte) 9)), 12));
    }

    // Rethrows checked exceptions (e.g. from JSONObject.put) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
