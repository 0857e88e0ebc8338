/*
 * Works out a performance tier ("potato", "balanced" or "full") from saved preferences and from
 * the device's memory and CPU, and turns tiers into display text. getPerfTier builds on
 * getSavedTier and detectDeviceTier, and the is… helpers and getTierDescription all read through
 * it. Each step caches its answer in a static volatile field, so the first call fixes the result
 * while that field is non-null. The class also reports memory use, and cleanBackgroundApps empties
 * in-process caches, asks the system to stop launchable background apps and reports what came
 * back.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ru.brivotra.launcher.NowPlayingService;
import ru.brivotra.launcher.RedeskApp;
import ru.brivotra.launcher.SettingsActivity;

public abstract class LauncherModelProvider {
    /** The performance tiers from lowest to highest, in tierRank's order. */
    public static final ArrayList tiers = new ArrayList<>(java.util.Arrays.asList("potato", "balanced", "full"));
    public static volatile String deviceTier;
    public static volatile String perfTier;
    public static boolean tierReady;
    public static volatile String savedTier;
    public static final ArrayList recentItems = new ArrayList<>(12);
    public static long lastTierCheckMs;
    public static long lastCleanMs;
    public static long lastLowCheckMs;
    public static int unusedCounter;

    /**
     * Returns the user's chosen tier from the "home" preferences key "perfTier". A missing key, a
     * null value or an empty value all become "auto". While savedTier is non-null the preferences
     * are not read again.
     */
    public static String getSavedTier(Context ctx) {
        String cached = savedTier;
        if (cached != null) {
            return cached;
        }
        SharedPreferences preferences = ctx.getApplicationContext().getSharedPreferences("home", 0);
        String tier = "auto";
        String stored = preferences.getString("perfTier", "auto");
        if (stored == null) {
            stored = "";
        }
        if (stored.length() != 0) {
            tier = stored;
        }
        savedTier = tier;
        return tier;
    }

    /**
     * Classifies the hardware once and caches the result in deviceTier. gb is total RAM in decimal
     * gigabytes. Example: about 0.98e9 bytes gives gb 0.98 and "potato"; 1.9 gives "balanced"; 3.8
     * with four cores gives "full", but 3.8 with two cores gives "balanced". The system low-RAM
     * flag always forces "potato".
     */
    public static String detectDeviceTier(Context ctx) {
        String cached = deviceTier;
        if (cached != null) {
            return cached;
        }
        ActivityManager activityManager = ctx.getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Without an ActivityManager the MemoryInfo stays zeroed and gb is 0. That falls below
        // both 0.1 lower bounds, so the CPU count alone decides between "balanced" and "full".
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        double gb = memoryInfo.totalMem / 1E09;
        int cpu = Runtime.getRuntime().availableProcessors();
        String tier;
        if (activityManager != null && activityManager.isLowRamDevice() || 0.1 <= gb && gb <= 1.1) {
            tier = "potato";
        } else if (0.1 <= gb && gb <= 2.1 || cpu <= 2) {
            tier = "balanced";
        } else {
            tier = "full";
        }
        deviceTier = tier;
        return tier;
    }

    /**
     * Any string other than "potato" or "balanced" ranks 2, including "full", "auto" and unknown
     * values.
     */
    public static int tierRank(String tier) {
        if (StringUtils2.areEqual(tier, "potato")) {
            return 0;
        }
        if (StringUtils2.areEqual(tier, "balanced")) {
            return 1;
        }
        return 2;
    }

    /**
     * A fixed saved choice is returned unchanged. "auto" uses the remembered "autoTier" from the
     * "perf_tier" preferences, or the detected tier when none is stored.
     */
    public static String getPerfTier(Context ctx) {
        String cached = perfTier;
        if (cached != null) {
            return cached;
        }
        String tier = getSavedTier(ctx);
        if (StringUtils2.areEqual(tier, "auto")) {
            tier = ctx.getApplicationContext().getSharedPreferences("perf_tier", 0).getString("autoTier", null);
            String detected = detectDeviceTier(ctx);
            if (tier == null) {
                tier = detected;
            }
            // The remembered auto tier never exceeds what the device supports
            if (tierRank(tier) > tierRank(detected)) {
                tier = detected;
            }
        }
        // Because of this cache, every helper that reads through getPerfTier sees the same tier
        // while perfTier is non-null.
        perfTier = tier;
        return tier;
    }

    /**
     * Picks one of three fixed descriptions by effective tier; any tier other than "potato" or
     * "balanced" uses the third. Only when the saved choice is "auto" is a leading sentence
     * prepended, naming the tier with the first label for "full", the second for "balanced" and
     * the third otherwise.
     */
    public static String getTierDescription(SettingsActivity activity) {
        String tier = getPerfTier(activity);
        String description;
        if (StringUtils2.areEqual(tier, "potato")) {
            description = "\u041e\u0442\u043a\u043b\u044e\u0447\u0435\u043d\u044b \u0430\u043d\u0438\u043c\u0430\u0446\u0438\u0438, \u0432\u0438\u0434\u0435\u043e\u043e\u0431\u043e\u0438 \u0438 \u0440\u0430\u0437\u043c\u044b\u0442\u0438\u0435 \u0441\u0442\u0435\u043a\u043b\u0430.";
        } else if (StringUtils2.areEqual(tier, "balanced")) {
            description = "\u0424\u043e\u043a\u0443\u0441 \u043f\u0435\u0440\u0435\u043c\u0435\u0449\u0430\u0435\u0442\u0441\u044f \u043f\u043b\u0430\u0432\u043d\u043e. \u0424\u043e\u043d\u043e\u0432\u044b\u0435 \u0432\u0438\u0434\u0435\u043e\u044d\u0444\u0444\u0435\u043a\u0442\u044b \u043e\u0442\u043a\u043b\u044e\u0447\u0435\u043d\u044b.";
        } else {
            description = "\u0414\u043e\u0441\u0442\u0443\u043f\u043d\u044b \u0432\u0441\u0435 \u044d\u0444\u0444\u0435\u043a\u0442\u044b, \u0430\u043d\u0438\u043c\u0430\u0446\u0438\u0438 \u0438 \u0441\u0442\u0435\u043a\u043b\u044f\u043d\u043d\u044b\u0435 \u043f\u043e\u0432\u0435\u0440\u0445\u043d\u043e\u0441\u0442\u0438.";
        }
        if (!StringUtils2.areEqual(getSavedTier(activity), "auto")) {
            return description;
        }
        return "Redesk \u043f\u043e\u0434\u0431\u0438\u0440\u0430\u0435\u0442 \u0440\u0435\u0436\u0438\u043c \u043f\u043e \u0441\u043a\u043e\u0440\u043e\u0441\u0442\u0438 \u0440\u0430\u0431\u043e\u0442\u044b \u0422\u0412. \u0421\u0435\u0439\u0447\u0430\u0441 \u0432\u044b\u0431\u0440\u0430\u043d \u00ab"
                + (StringUtils2.areEqual(tier, "full") ? "\u0412\u044b\u0441\u043e\u043a\u0430\u044f"
                : StringUtils2.areEqual(tier, "balanced") ? "\u0411\u0430\u043b\u0430\u043d\u0441" : "\u042d\u043a\u043e\u043d\u043e\u043c")
                + "\u00bb. " + description;
    }

    /**
     * Values of 1024 and above are divided by 1024 and printed with one decimal and the first
     * suffix. Locale.US keeps the separator a dot, so 1536 prints as "1.5". Smaller values print
     * as whole numbers with the second suffix.
     */
    public static String formatMemory(int megabytes) {
        return formatMegabytes(megabytes);
    }

    public static String formatMegabytes(int megabytes) {
        if (megabytes >= 1024) {
            return String.format(Locale.US, "%.1f \u0413\u0411",
                    Arrays.copyOf(new Object[]{Float.valueOf(megabytes / 1024.0F)}, 1));
        }
        return Strings.concat(megabytes, " \u041c\u0411");
    }

    /**
     * Only an exact "full" returns false, so "potato", "balanced" and any other stored value all
     * count as reduced.
     */
    public static boolean isReducedEffects(Context ctx) {
        return !StringUtils2.areEqual(getPerfTier(ctx), "full");
    }

    /**
     * Uses the hardware tier alone and ignores the saved choice, unlike isPotatoTier, which
     * follows getPerfTier.
     */
    public static boolean isLowEndDevice(Context ctx) {
        return StringUtils2.areEqual(detectDeviceTier(ctx), "potato");
    }

    public static boolean isReducedTier(Context ctx) {
        return isReducedEffects(ctx);
    }

    /** The system's own low-RAM flag. */
    public static boolean isLowRamDevice(Context ctx) {
        ActivityManager activityManager = ctx.getSystemService(ActivityManager.class);
        return activityManager != null && activityManager.isLowRamDevice();
    }

    public static boolean isPotatoTier(Context ctx) {
        return StringUtils2.areEqual(getPerfTier(ctx), "potato");
    }

    /**
     * Memory is reported in MiB (bytes / 1048576) along with the used share as a percent. totalMb
     * is kept at least 1 so the division is never by zero. Example: total 2048 and available 512
     * give (2048 - 512) * 100 / 2048 = 75. With no ActivityManager all three values are 0.
     */
    public static LoadedProfile getMemoryStatus(Context ctx) {
        ActivityManager am = ctx.getSystemService(ActivityManager.class);
        if (am == null) {
            return new LoadedProfile(0, 0, 0);
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        int availMb = Ranges.coerceAtLeast((int) (memoryInfo.availMem / 1048576L), 0);
        int totalMb = Ranges.coerceAtLeast((int) (memoryInfo.totalMem / 1048576L), 1);
        int usedPercent = Ranges.coerceIn((int) (Ranges.coerceAtLeast(totalMb - availMb, 0) * 100.0F / totalMb), 0, 100);
        return new LoadedProfile(availMb, totalMb, usedPercent);
    }

    // Clears in-process caches, stops background launcher apps outside the keep list
    // and reports freed memory and the number of packages whose processes went away.
    public static CleanResult cleanBackgroundApps(Context ctx) {
        EmptyList emptyList = EmptyList.INSTANCE;
        ActivityManager am = ctx.getSystemService(ActivityManager.class);
        if (am == null) {
            // A freed value of -1 signals that no ActivityManager was available and nothing was
            // attempted.
            return new CleanResult(-1, 0, 0, 0);
        }
        // Sampled before any clearing, so that the final sample can show the gain.
        ActivityManager.MemoryInfo before = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(before);
        Context appCtx = ctx.getApplicationContext();
        // Each cache is cleared in its own try block, so a failure in one does not stop the others
        // or the steps below.
        try {
            RedeskApp.clearLightCaches();
        } catch (Throwable ignored) {}
        try {
            OnlineWallpapers.clearBitmapCache();
        } catch (Throwable ignored) {}
        try {
            IconHelper.bitmapCache.evictAll();
        } catch (Throwable ignored) {}
        try {
            InputCategories.iconCache.clear();
        } catch (Throwable ignored) {}
        try {
            RedeskApp.clearMemoryCaches();
        } catch (Throwable ignored) {}
        // Packages in this set are never asked to stop and are never counted as stopped. It holds
        // this app, several system packages and, when one is found, the package currently playing
        // media.
        SetAccumulator safeKeep = CloseableUtils.newSetAccumulator();
        safeKeep.add(appCtx.getPackageName());
        safeKeep.add("com.android.systemui");
        safeKeep.add("com.google.android.gms");
        safeKeep.add("com.android.vending");
        safeKeep.add("com.android.tv.settings");
        safeKeep.add("com.android.settings");
        Object playerResult;
        // A failure during the player lookup is captured as a result object instead of being
        // thrown. A failure, null or an empty name all leave the keep set unchanged.
        try {
            playerResult = NowPlayingLookup.findPlayerPackage(appCtx);
        } catch (Throwable t) {
            playerResult = StringUtils2.createFailure(t);
        }
        String playerPackage = (String) (Result2.isFailure(playerResult) ? null : playerResult);
        if (playerPackage == null) {
            playerPackage = "";
        }
        if (playerPackage.length() > 0) {
            safeKeep.add(playerPackage);
        }
        SetAccumulator keep = CloseableUtils.seal(safeKeep);
        int killed;
        // Below API level 34 other apps are asked to stop. Otherwise only the collection request
        // and the pause run, and the stopped count is 0.
        if (Build.VERSION.SDK_INT < 34) {
            PackageManager pm = appCtx.getPackageManager();
            // Both standard and leanback launcher entries are queried, so any app with a launcher
            // entry is a candidate. distinct keeps a package that has both entries from being
            // asked twice.
            Intent mainIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
            Intent tvIntent = new Intent("android.intent.action.MAIN")
                    .addCategory("android.intent.category.LEANBACK_LAUNCHER");
            List<ResolveInfo> launchers = pm.queryIntentActivities(mainIntent, 0);
            List<ResolveInfo> tvLaunchers = pm.queryIntentActivities(tvIntent, 0);
            ArrayList allLaunchers = ListUtils.plus(launchers, tvLaunchers);
            ArrayList launcherPackages = new ArrayList<>(CollectionSizes.collectionSize(allLaunchers));
            int launcherCount = allLaunchers.size();
            int launcherIndex = 0;
            while (launcherIndex < launcherCount) {
                Object launcher = allLaunchers.get(launcherIndex);
                launcherIndex++;
                launcherPackages.add(((ResolveInfo) launcher).activityInfo.packageName);
            }
            Iterable distinctPackages = ListUtils.distinct(launcherPackages);
            ArrayList candidates = new ArrayList<>();
            for (Object packageName : distinctPackages) {
                if (!keep.contains((String) packageName)) {
                    candidates.add(packageName);
                }
            }
            // The set of packages with running processes is captured before and after the stop
            // requests, and the difference is counted. A null pkgList adds nothing, and a null or
            // failing query gives an empty set.
            Object runningBefore;
            try {
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                if (processes != null) {
                    ArrayList runningPackages = new ArrayList<>();
                    for (ActivityManager.RunningAppProcessInfo process : processes) {
                        String[] pkgList = process.pkgList;
                        List processPackages;
                        if (pkgList != null) {
                            processPackages = java.util.Arrays.asList(pkgList);
                        } else {
                            processPackages = null;
                        }
                        if (processPackages == null) {
                            processPackages = emptyList;
                        }
                        runningPackages.addAll(processPackages);
                    }
                    runningBefore = new java.util.LinkedHashSet(runningPackages);
                } else {
                    runningBefore = null;
                }
            } catch (Throwable t) {
                runningBefore = StringUtils2.createFailure(t);
            }
            Set packagesBefore = (Set) (Result2.isFailure(runningBefore) ? null : runningBefore);
            Set emptySet = EmptySet.INSTANCE;
            if (packagesBefore == null) {
                packagesBefore = emptySet;
            }
            // Each stop request has its own try block, so one refused package does not block the
            // rest.
            int candidateCount = candidates.size();
            int candidateIndex = 0;
            while (candidateIndex < candidateCount) {
                Object candidate = candidates.get(candidateIndex);
                candidateIndex++;
                String packageName = (String) candidate;
                try {
                    am.killBackgroundProcesses(packageName);
                } catch (Throwable ignored) {}
            }
            // The collection request and the 150 ms pause give the system time to settle before
            // the second process list and memory sample are taken.
            try {
                System.gc();
            } catch (Throwable ignored) {}
            try {
                Thread.sleep(150L);
            } catch (Throwable ignored) {}
            Object runningAfter;
            try {
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                if (processes != null) {
                    ArrayList runningPackages = new ArrayList<>();
                    for (ActivityManager.RunningAppProcessInfo process : processes) {
                        String[] pkgList = process.pkgList;
                        List processPackages;
                        if (pkgList != null) {
                            processPackages = java.util.Arrays.asList(pkgList);
                        } else {
                            processPackages = null;
                        }
                        if (processPackages == null) {
                            processPackages = emptyList;
                        }
                        runningPackages.addAll(processPackages);
                    }
                    runningAfter = new java.util.LinkedHashSet(runningPackages);
                } else {
                    runningAfter = null;
                }
            } catch (Throwable t) {
                runningAfter = StringUtils2.createFailure(t);
            }
            Set packagesAfter = (Set) (Result2.isFailure(runningAfter) ? null : runningAfter);
            if (packagesAfter == null) {
                packagesAfter = emptySet;
            }
            // An empty "before" set counts 0. Otherwise every package present before and absent
            // after, minus kept ones, is counted, which includes packages that ended on their own
            // and not only candidates. The ++killed < 0 test aborts on int overflow.
            if (!packagesBefore.isEmpty()) {
                Set stopped = new java.util.LinkedHashSet(packagesBefore);
                stopped.removeAll(packagesAfter);
                if (!stopped.isEmpty()) {
                    Iterator iterator = stopped.iterator();
                    killed = 0;
                    while (iterator.hasNext()) {
                        if (!keep.contains((String) iterator.next()) && ++killed < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                    }
                } else {
                    killed = 0;
                }
            } else {
                killed = 0;
            }
        } else {
            try {
                System.gc();
            } catch (Throwable ignored) {}
            try {
                Thread.sleep(150L);
            } catch (Throwable ignored) {}
            killed = 0;
        }
        ActivityManager.MemoryInfo after = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(after);
        // Freed memory is the rise in available memory and never goes below 0: 900 MiB available
        // before and 1150 after reports 250. Available and total memory come from the second
        // sample.
        int freedMb = (int) (Ranges.coerceAtLeast(after.availMem - before.availMem, 0L) / 1048576L);
        int availMb = Ranges.coerceAtLeast((int) (after.availMem / 1048576L), 0);
        int totalMb = Ranges.coerceAtLeast((int) (after.totalMem / 1048576L), 1);
        return new CleanResult(freedMb, killed, availMb, totalMb);
    }

    /**
     * "auto" and any unknown value fall through to the default label.
     */
    public static String getTierLabel(String tier) {
        switch (tier) {
            case "full":
                return "\u0412\u044b\u0441\u043e\u043a\u0430\u044f";
            case "potato":
                return "\u042d\u043a\u043e\u043d\u043e\u043c\u043d\u0430\u044f";
            case "balanced":
                return "\u0421\u0431\u0430\u043b\u0430\u043d\u0441\u0438\u0440\u043e\u0432\u0430\u043d\u043d\u0430\u044f";
            default:
                return "\u0410\u0432\u0442\u043e";
        }
    }
}
