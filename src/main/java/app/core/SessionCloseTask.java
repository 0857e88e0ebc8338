/*
 * Runs one of many small deferred actions, chosen by the kind byte fixed at construction, against
 * the object held in target. run() switches on kind and casts target to the type that case
 * expects, so a task built with a mismatched target fails with a ClassCastException only when it
 * runs. Most cases are one-line hand-offs. Kind 1 rebuilds the launchable app list, evicts icon
 * caches and saves the list to a file. Kind 15 regenerates the audio session id, and kinds 3, 20
 * and 23 delegate to private helpers for a countdown, a bandwidth reset on network change and a
 * callback drain.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ChangedPackages;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import java.io.File;
import java.net.MulticastSocket;
import java.net.Socket;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SessionCloseTask implements Runnable {
    /**
     * Object acted on; its runtime type must match what the case for kind casts it to.
     */
    public final Object target;
    /**
     * Selects the case in run(); values 0 to 27 have their own cases, and any other value treats
     * target as a UrlCallback and completes it with null.
     */
    public final byte kind;

    /**
     * variant is ignored and kind is always 16, which dispatches event 1034 through the player's
     * dispatcher.
     */
    public SessionCloseTask(PlayerInstance target, int variant) {
        this.kind = 16;
        this.target = target;
    }

    /**
     * source is not stored; only target and kind are kept.
     */
    public SessionCloseTask(Object source, Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    public SessionCloseTask(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Decrements remaining under the shared lock unless released is set. Reaching exactly zero
     * calls finish(). Going below zero stores an IllegalStateException in error and does not
     * finish. For example, remaining 2 needs two calls before finish() runs; a call made when
     * remaining is already 0 and released is still false drives it to -1 and only records the
     * error.
     */
    private final void countDown() {
        CountdownState countdownState = (CountdownState) this.target;
        synchronized (countdownState.lock) {
            if (countdownState.released) {
                return;
            }
            long left = countdownState.remaining - 1;
            countdownState.remaining = left;
            if (left <= 0) {
                if (left < 0) {
                    IllegalStateException exception = new IllegalStateException();
                    // The same lock is already held here, and Java monitors are reentrant, so this
                    // nested block does not block.
                    synchronized (countdownState.lock) {
                        countdownState.error = exception;
                    }
                    return;
                }
                countdownState.finish();
            }
        }
    }

    /**
     * Reads the current network type from the observer and, if listenerRef still yields a holder,
     * updates that holder's bandwidth tracker under the tracker's monitor. On a qualifying change
     * it reseeds the bitrate estimate, reports the interrupted sample and clears all sampling
     * totals, so throughput measured on the old network does not feed later estimates.
     */
    private final void updateNetworkState() {
        ListenerEntry notifier = (ListenerEntry) this.target;
        ItemHolder2 itemHolder2 = (ItemHolder2) notifier.listenerRef.get();
        if (itemHolder2 != null) {
            int networkType = notifier.owner.getNetworkType();
            BandwidthTracker tracker = itemHolder2.target;
            synchronized (tracker) {
                int currentType = tracker.networkType;
                // Once a nonzero type is stored, only trackers with resetOnNetworkChange go any
                // further.
                if (currentType != 0 && !tracker.resetOnNetworkChange) {
                    return;
                }
                // Work happens only when the type changed or the country is still unknown.
                if (currentType != networkType || tracker.countryCode == null) {
                    tracker.networkType = networkType;
                    // Types 1, 0 and 8 are stored, but the estimate and the samples are left as
                    // they were.
                    if (networkType == 1 || networkType == 0 || networkType == 8) {
                        return;
                    }
                    // The country is resolved once. The telephony network country is used when
                    // present and non-empty, otherwise the default locale's country; both go
                    // through MathUtils2.normalize.
                    if (tracker.countryCode == null) {
                        Context context = tracker.context;
                        String utilTag = Util.DEVICE_INFO;
                        String countryCode;
                        TelephonyManager telephonyManager;
                        String networkCountryIso;
                        if (context != null && (telephonyManager = (TelephonyManager) context.getSystemService("phone")) != null
                                && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
                            countryCode = MathUtils2.normalize(networkCountryIso);
                        } else {
                            countryCode = MathUtils2.normalize(Locale.getDefault().getCountry());
                        }
                        tracker.countryCode = countryCode;
                    }
                    // The estimate is seeded from the new type before reporting, so the reported
                    // sample carries the fresh value.
                    tracker.bitrateEstimate = tracker.initialBitrateFor(networkType);
                    tracker.clock.getClass();
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    // Elapsed time is measured only while at least one stream is active; with no
                    // streams it is reported as 0.
                    int sampleElapsedMs = tracker.streamCount > 0 ? (int) (elapsedRealtime - tracker.sampleStartMs) : 0;
                    long bytesTransferred = tracker.sampleBytesTransferred;
                    long bitrateEstimate = tracker.bitrateEstimate;
                    tracker.notifyBandwidthSample(sampleElapsedMs, bytesTransferred, bitrateEstimate);
                    // A new sample window starts now with zero bytes, and the running totals are
                    // cleared too.
                    tracker.sampleStartMs = elapsedRealtime;
                    tracker.sampleBytesTransferred = 0L;
                    tracker.totalBytesTransferred = 0L;
                    tracker.totalElapsedMs = 0L;
                    PercentileTracker percentileTracker = tracker.percentiles;
                    percentileTracker.samples.clear();
                    // Resets the percentile tracker's ordering state and totals along with its
                    // samples.
                    percentileTracker.sortMode = -1;
                    percentileTracker.sequence = 0;
                    percentileTracker.totalWeight = 0;
                }
            }
        }
    }

    /**
     * Copies LauncherMigration.pendingTasks and clears it while holding the migration instance's
     * monitor. It then calls onStatus with the target status on each copied callback outside that
     * lock. A callback that queues a new task therefore does not change the list being iterated,
     * and the new task is not notified of this status.
     */
    private final void drainCallbacks() {
        MigrationStatus migrationStatus = (MigrationStatus) this.target;
        List callbacks;
        synchronized (LauncherMigration.INSTANCE) {
            ArrayList list = LauncherMigration.pendingTasks;
            callbacks = ListUtils.toList(list);
            list.clear();
        }
        Iterator it = callbacks.iterator();
        while (it.hasNext()) {
            ((ResultCallback2) it.next()).onStatus(migrationStatus);
        }
    }

    /**
     * Each case casts target to its own type; only case 1 loops, and every other case returns or
     * throws.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((View) this.target).requestFocus();
                return;
            // Repeats refresh passes until no callbacks wait. Each pass takes the pending package
            // names and the force flag, asks the package manager what changed since the stored
            // sequence number, and evicts cached data for changed packages. It rebuilds the list
            // when forced or when changes were reported, then posts the list to the waiting
            // callbacks on the main handler. refreshScheduled is cleared only when the loop exits,
            // so a new refresh can then be scheduled.
            case 1:
                AppIconLoader appIconLoader = (AppIconLoader) this.target;
                while (true) {
                    HashSet hashSet = new HashSet();
                    boolean forceRefresh;
                    synchronized (appIconLoader.pendingCallbacks) {
                        if (appIconLoader.pendingCallbacks.isEmpty()) {
                            appIconLoader.refreshScheduled = false;
                            appIconLoader.pendingCallbacks.clear();
                            return;
                        }
                        // Names and the force flag are taken and reset under the same lock, so
                        // requests arriving during this pass are left for the next pass.
                        hashSet.addAll(appIconLoader.pendingPackages);
                        appIconLoader.pendingPackages.clear();
                        forceRefresh = appIconLoader.forceRefresh;
                        appIconLoader.forceRefresh = false;
                    }
                    Object changed;
                    try {
                        // Uses pendingCount as the last seen sequence number. A thrown failure, or
                        // a null result, leaves changedPackages null.
                        changed = appIconLoader.packageManager.getChangedPackages(appIconLoader.pendingCount);
                    } catch (Throwable th) {
                        changed = new Failure(th);
                    }
                    if (changed instanceof Failure) {
                        changed = null;
                    }
                    ChangedPackages changedPackages = (ChangedPackages) changed;
                    if (changedPackages != null) {
                        // While the sequence number is still 0 and a refresh is forced, the
                        // reported names are skipped; otherwise they join the set of packages to
                        // evict.
                        if (appIconLoader.pendingCount != 0 || !forceRefresh) {
                            hashSet.addAll(changedPackages.getPackageNames());
                        }
                        // Storing the new sequence number makes the next query report only later
                        // changes.
                        appIconLoader.pendingCount = changedPackages.getSequenceNumber();
                    }
                    if (!hashSet.isEmpty()) {
                        LruCache bitmapCache = appIconLoader.bitmapCache;
                        Iterator it = hashSet.iterator();
                        while (it.hasNext()) {
                            appIconLoader.packageInfoCache.remove((String) it.next());
                        }
                        // Iterates a snapshot of the LruCache keys, so entries can be removed
                        // during the loop. A key is evicted when the part StringUtils takes before
                        // '/' and then before ':' equals a changed package name.
                        Iterator keyIterator = bitmapCache.snapshot().keySet().iterator();
                        while (keyIterator.hasNext()) {
                            String cacheKey = (String) keyIterator.next();
                            if (hashSet.contains(StringUtils.prefixBefore(StringUtils.substringBefore(cacheKey, '/'), ':'))) {
                                bitmapCache.remove(cacheKey);
                            }
                        }
                        // Entries in failedKeys for changed packages are removed using the same
                        // key matching.
                        Iterable failedKeys = appIconLoader.failedKeys;
                        Iterator failedIterator = failedKeys.iterator();
                        while (failedIterator.hasNext()) {
                            String failedKey = (String) failedIterator.next();
                            if (hashSet.contains(StringUtils.prefixBefore(StringUtils.substringBefore(failedKey, '/'), ':'))) {
                                failedIterator.remove();
                            }
                        }
                    }
                    List apps;
                    // With no force and no change report, including a failed query, the list is
                    // not rebuilt and apps stays null.
                    if (!forceRefresh && changedPackages == null) {
                        apps = null;
                    } else {
                        PackageManager packageManager = appIconLoader.packageManager;
                        Object result;
                        try {
                            // Keyed by package, so each package keeps only the first activity
                            // found; the order of launcherCategories decides which activity wins.
                            LinkedHashMap entries = new LinkedHashMap();
                            String[] categories = AppIconLoader.launcherCategories;
                            // Exactly three categories are read, so launcherCategories must hold
                            // at least three.
                            for (int index = 0; index < 3; index++) {
                                String category = categories[index];
                                // Entries from the leanback category are flagged as leanback; in
                                // the info category, system apps are skipped.
                                boolean isLeanback = StringUtils2.areEqual(category, "android.intent.category.LEANBACK_LAUNCHER");
                                boolean isInfo = StringUtils2.areEqual(category, "android.intent.category.INFO");
                                Intent addCategory = new Intent("android.intent.action.MAIN").addCategory(category);
                                Object queried;
                                try {
                                    queried = packageManager.queryIntentActivities(addCategory, PackageManager.MATCH_ALL);
                                } catch (Throwable th) {
                                    queried = new Failure(th);
                                }
                                // A failed query adds nothing for that category, and the other
                                // categories are still read.
                                if (queried instanceof Failure) {
                                    queried = EmptyList.INSTANCE;
                                }
                                for (ResolveInfo info : (List<ResolveInfo>) queried) {
                                    try {
                                        ActivityInfo activityInfo = info.activityInfo;
                                        if (activityInfo != null) {
                                            String packageName = activityInfo.packageName;
                                            if (packageName != null) {
                                                String activityName = activityInfo.name;
                                                // Skips entries with no name and the two excluded
                                                // launcher packages.
                                                if (activityName != null && !packageName.equals("ru.redesk.launcher") && !packageName.equals("ru.brivotra.launcher")) {
                                                    try {
                                                        if (activityInfo.enabled) {
                                                            if (activityInfo.exported) {
                                                                ApplicationInfo applicationInfo = activityInfo.applicationInfo;
                                                                // An activity counts only if it is enabled and
                                                                // exported and its application, when known, is
                                                                // enabled.
                                                                if ((applicationInfo == null || applicationInfo.enabled) && !entries.containsKey(packageName)) {
                                                                    ApplicationInfo ownerInfo = activityInfo.applicationInfo;
                                                                    int flags = ownerInfo != null ? ownerInfo.flags : 0;
                                                                    // Bit 1 of flags is ApplicationInfo.FLAG_SYSTEM.
                                                                    boolean isSystem = (flags & 1) != 0;
                                                                    if (!isInfo || !isSystem) {
                                                                        Object label;
                                                                        try {
                                                                            CharSequence labelSequence = info.loadLabel(packageManager);
                                                                            if (labelSequence != null) {
                                                                                label = labelSequence.toString();
                                                                            } else {
                                                                                label = null;
                                                                            }
                                                                        } catch (Throwable th) {
                                                                            label = new Failure(th);
                                                                        }
                                                                        if (label instanceof Failure) {
                                                                            label = null;
                                                                        }
                                                                        String labelText = (String) label;
                                                                        // A missing, failing or blank label falls back to
                                                                        // the package name.
                                                                        if (labelText != null) {
                                                                            if (StringUtils.isBlank(labelText)) {
                                                                                labelText = null;
                                                                            }
                                                                            if (labelText == null) {
                                                                                labelText = packageName;
                                                                            }
                                                                        } else {
                                                                            labelText = packageName;
                                                                        }
                                                                        entries.put(packageName, new AppEntry(new ComponentName(packageName, activityName), labelText, isSystem, isLeanback));
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } catch (Throwable ignored) {
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Throwable ignored) {
                                    }
                                }
                            }
                            // This second pass adds installed apps that no launcher category
                            // returned but that have a launch intent, with the leanback launch
                            // intent tried first. A failure anywhere in the pass keeps the entries
                            // gathered so far.
                            try {
                                for (ApplicationInfo appInfo : packageManager.getInstalledApplications(0)) {
                                    String appPackage = appInfo.packageName;
                                    // Considers only apps that are not already listed, are enabled
                                    // and lack the system flag.
                                    if (appPackage != null && !appPackage.equals("ru.redesk.launcher") && !appPackage.equals("ru.brivotra.launcher") && !entries.containsKey(appPackage) && appInfo.enabled && (appInfo.flags & 1) == 0) {
                                        Object leanbackLaunchIntentForPackage;
                                        try {
                                            leanbackLaunchIntentForPackage = packageManager.getLeanbackLaunchIntentForPackage(appPackage);
                                        } catch (Throwable th) {
                                            leanbackLaunchIntentForPackage = new Failure(th);
                                        }
                                        if (leanbackLaunchIntentForPackage instanceof Failure) {
                                            leanbackLaunchIntentForPackage = null;
                                        }
                                        Intent leanbackIntent = (Intent) leanbackLaunchIntentForPackage;
                                        Intent launchIntent = leanbackIntent;
                                        if (launchIntent == null) {
                                            Object launchIntentForPackage;
                                            try {
                                                launchIntentForPackage = packageManager.getLaunchIntentForPackage(appPackage);
                                            } catch (Throwable th) {
                                                launchIntentForPackage = new Failure(th);
                                            }
                                            if (launchIntentForPackage instanceof Failure) {
                                                launchIntentForPackage = null;
                                            }
                                            launchIntent = (Intent) launchIntentForPackage;
                                            // Apps with neither kind of launch intent are skipped.
                                            if (launchIntent == null) {
                                                continue;
                                            }
                                        }
                                        ComponentName component = launchIntent.getComponent();
                                        // An intent with no explicit component is skipped. So is
                                        // one whose activity cannot be resolved or is disabled or
                                        // not exported.
                                        if (component != null) {
                                            Object resolvedActivity;
                                            try {
                                                resolvedActivity = packageManager.getActivityInfo(component, 0);
                                            } catch (Throwable th) {
                                                resolvedActivity = new Failure(th);
                                            }
                                            if (resolvedActivity instanceof Failure) {
                                                resolvedActivity = null;
                                            }
                                            ActivityInfo launchActivity = (ActivityInfo) resolvedActivity;
                                            if (launchActivity != null && launchActivity.enabled && launchActivity.exported) {
                                                Object applicationLabel;
                                                try {
                                                    CharSequence labelSequence = packageManager.getApplicationLabel(appInfo);
                                                    if (labelSequence != null) {
                                                        applicationLabel = labelSequence.toString();
                                                    } else {
                                                        applicationLabel = null;
                                                    }
                                                } catch (Throwable th) {
                                                    applicationLabel = new Failure(th);
                                                }
                                                if (applicationLabel instanceof Failure) {
                                                    applicationLabel = null;
                                                }
                                                String appLabel = (String) applicationLabel;
                                                if (appLabel != null) {
                                                    if (StringUtils.isBlank(appLabel)) {
                                                        appLabel = null;
                                                    }
                                                    if (appLabel == null) {
                                                        appLabel = appPackage;
                                                    }
                                                } else {
                                                    appLabel = appPackage;
                                                }
                                                // These entries are never marked as system, and they
                                                // are marked leanback only when a leanback intent
                                                // was found.
                                                entries.put(appPackage, new AppEntry(component, appLabel, false, leanbackIntent != null));
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable ignored) {
                            }
                            // Sorts the entries with a Collator for the default locale through the
                            // comparator wrappers; what is compared is decided inside those
                            // wrappers.
                            Collator collator = Collator.getInstance(Locale.getDefault());
                            Collection values = entries.values();
                            CollatorComparator collatorComparator = new CollatorComparator(collator, (byte) 0);
                            result = ListUtils.sortedWith(values, new WrappedComparator(collatorComparator, (byte) 0));
                        } catch (Throwable th) {
                            result = new Failure(th);
                        }
                        // If building the list threw, the list from loadCachedApps is used
                        // instead.
                        if (Result2.exceptionOrNull(result) != null) {
                            result = appIconLoader.loadCachedApps();
                        }
                        apps = (List) result;
                    }
                    List callbacks;
                    synchronized (appIconLoader.pendingCallbacks) {
                        // Callbacks are answered only when no new package names arrived during
                        // this pass, and either a list was built or no new forced refresh is
                        // pending. Otherwise they stay queued and the loop runs again.
                        if (appIconLoader.pendingPackages.isEmpty() && (apps != null || !appIconLoader.forceRefresh)) {
                            callbacks = ListUtils.toList(appIconLoader.pendingCallbacks);
                            appIconLoader.pendingCallbacks.clear();
                            appIconLoader.forceRefresh = false;
                        } else {
                            callbacks = null;
                        }
                    }
                    // When no list was built, the callbacks taken above receive the cached list.
                    if (callbacks != null && apps == null) {
                        appIconLoader.mainHandler.post(new DispatchTask6(appIconLoader, callbacks, appIconLoader.loadCachedApps()));
                        continue;
                    }
                    // Without callbacks, the loop rechecks pendingCallbacks.
                    if (callbacks == null || apps == null) {
                        continue;
                    }
                    boolean unchanged;
                    // cachedApps is shared statically under AppIconLoader.lock; unchanged records
                    // whether the new list equals the previous one.
                    synchronized (AppIconLoader.lock) {
                        unchanged = StringUtils2.areEqual(AppIconLoader.cachedApps, apps);
                        AppIconLoader.cachedApps = apps;
                    }
                    // The file is rewritten when the list changed, when no file exists yet, or
                    // while loaded is true. loaded is set before writing and cleared only after
                    // the rename succeeds.
                    if (!unchanged || !appIconLoader.appsListFile.isFile() || AppIconLoader.loaded) {
                        AppIconLoader.loaded = true;
                        File file = appIconLoader.appsListFile;
                        File tempFile = null;
                        try {
                            JSONArray jSONArray = new JSONArray();
                            Iterator entryIterator = apps.iterator();
                            while (entryIterator.hasNext()) {
                                AppEntry appEntry = (AppEntry) entryIterator.next();
                                // Each entry becomes a JSON object with keys c (component), l
                                // (label), s (system flag) and b (leanback flag).
                                jSONArray.put(new JSONObject().put("c", appEntry.component).put("l", appEntry.label).put("s", appEntry.isSystem).put("b", appEntry.isLeanback));
                            }
                            // The thread id and nanoTime make the temporary name distinct per
                            // writer. The file sits in the same directory as the target, so
                            // renameTo replaces the target within one directory.
                            tempFile = new File(file.getParentFile(), "apps-list." + Thread.currentThread().getId() + "." + System.nanoTime() + ".tmp");
                            String string = jSONArray.toString();
                            FileUtils.writeText(tempFile, string, Charsets.UTF_8);
                            // Writing to a temporary file and then renaming it over the list means
                            // readers see either the old list or the whole new one.
                            if (tempFile.renameTo(file)) {
                                AppIconLoader.loaded = false;
                                tempFile = null;
                            }
                        } catch (Throwable ignored) {
                        }
                        // a temporary file that was written but not moved into place is removed
                        if (tempFile != null) {
                            tempFile.delete();
                        }
                    }
                    // Callbacks receive the final list on the main thread; the loop then goes on
                    // to serve callbacks that arrived in the meantime.
                    appIconLoader.mainHandler.post(new DispatchTask6(appIconLoader, callbacks, apps));
                }
            case 2:
                // While the responder is running and has a socket, it announces again using the
                // cached interfaces, or refreshed ones when none are cached.
                MdnsResponder mdnsResponder = (MdnsResponder) this.target;
                MulticastSocket multicastSocket = mdnsResponder.socket;
                if (multicastSocket != null && mdnsResponder.running.get()) {
                    List interfaces = mdnsResponder.interfaces;
                    mdnsResponder.announce(multicastSocket, false, interfaces.isEmpty() ? mdnsResponder.refreshInterfaces(false) : interfaces, false);
                }
                return;
            case 3:
                countDown();
                return;
            case 4:
                // registration holds the Context as source and the NoisyAudioReceiver as listener;
                // the receiver is unregistered from that context.
                ListenerRegistration registration = (ListenerRegistration) this.target;
                ((Context) registration.source).unregisterReceiver((NoisyAudioReceiver) registration.listener);
                return;
            case 5:
                NoisyAudioReceiver noisyAudioReceiver = (NoisyAudioReceiver) this.target;
                // Only when the service is enabled does it call updatePlayWhenReady with false.
                if (noisyAudioReceiver.service.enabled) {
                    noisyAudioReceiver.listener.player.updatePlayWhenReady(3, false);
                    return;
                }
                return;
            case 6:
                ((DeferredAction) this.target).run();
                return;
            case 7:
                PlaybackHandler playbackHandler = (PlaybackHandler) this.target;
                playbackHandler.getClass();
                // The event is sent only when this runs on the handler's own thread; on any other
                // thread the task does nothing.
                if (Thread.currentThread() == playbackHandler.thread) {
                    playbackHandler.sendEvent(-1, new ComparatorFactory((byte) 5));
                }
                return;
            case 8:
                SettingsStateHandler codeHandler = (SettingsStateHandler) this.target;
                // Fails the code entry with a user-facing message that asks for a four-character
                // code.
                codeHandler.invoke(new Result2(new Failure(new IllegalArgumentException("Введите 4 символа кода (например K7M4 или ACME-K7M4)"))));
                return;
            case 9:
                // Focuses the view returned by ListUtils.elementOrNull; a null result does
                // nothing.
                View view = (View) ListUtils.elementOrNull((ArrayList) this.target);
                if (view != null) {
                    view.requestFocus();
                    return;
                }
                return;
            case 10:
                Dispatcher dispatcher = (Dispatcher) this.target;
                // Event 1028 is dispatched before the listeners are released, so they still
                // receive it.
                dispatcher.dispatch(dispatcher.createEventTime(), 1028, new ErrorHandlerCallback((byte) 0));
                dispatcher.listeners.release();
                return;
            case 11:
                Model model = (Model) this.target;
                // Requests a screen refresh once at least 300000 ms have accumulated, then
                // restarts the count at zero. For example, 299999 does nothing and 300000 triggers
                // the refresh.
                if (model.elapsedSinceRefresh >= 300000L) {
                    ((ScreenState) model.host.screen).refreshRequested = true;
                    model.elapsedSinceRefresh = 0L;
                    return;
                }
                return;
            case 12:
                DefaultTrackSelector defaultTrackSelector = (DefaultTrackSelector) this.target;
                // On API 32 and above, when the audio channel count is constrained to device
                // capabilities and the spatializer registration is enabled, message 10 is posted
                // to the player's handler if a listener is set.
                if (defaultTrackSelector.parameters.constrainAudioChannelCountToDeviceCapabilities && Build.VERSION.SDK_INT >= 32) {
                    ListenerRegistration spatializer = defaultTrackSelector.spatializer;
                    if (spatializer != null && spatializer.enabled) {
                        PlayerInstance playerInstance = defaultTrackSelector.listener;
                        if (playerInstance != null) {
                            playerInstance.handler.obtainMessage(10, null).sendToTarget();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 13:
                ((SurfaceVideoSink) this.target).streamClock.refresh();
                return;
            case 14:
                Socket socket = (Socket) this.target;
                // Closes the socket; any failure from close is ignored.
                try {
                    socket.close();
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 15:
                Player player = (Player) this.target;
                ChunkScheduler sessionState = player.queue;
                Context context = player.context;
                String utilTag = Util.DEVICE_INFO;
                // AudioManager.generateAudioSessionId returns -1 on error, which is mapped to 0
                // here.
                int sessionId = MathUtils2.getAudioManager(context).generateAudioSessionId();
                if (sessionId == -1) {
                    sessionId = 0;
                }
                sessionState.getClass();
                // The current id is read from chunks on the background handler's looper and from
                // lastChunk on the other handler's looper; any other thread fails checkState.
                Looper looperMyLooper = Looper.myLooper();
                Object currentId;
                if (looperMyLooper == ((HandlerWrapper) sessionState.freeBuffers).handler.getLooper()) {
                    currentId = sessionState.chunks;
                } else {
                    boolean onForeground = true;
                    if (looperMyLooper != ((HandlerWrapper) sessionState.upstream).handler.getLooper()) {
                        onForeground = false;
                    }
                    StringUtils2.checkState(onForeground);
                    currentId = sessionState.lastChunk;
                }
                // Only a different id is passed on. lastChunk is updated, and the background
                // handler gets an update task if its thread is still alive. The internal player
                // gets message 40 carrying the id at the front of its queue, so it is handled
                // before work queued earlier.
                if (((Integer) currentId).intValue() != sessionId) {
                    Integer boxedId = sessionId;
                    sessionState.lastChunk = boxedId;
                    ChunkTask updateTask = new ChunkTask(sessionState, boxedId, (byte) 0);
                    HandlerWrapper backgroundHandler = (HandlerWrapper) sessionState.freeBuffers;
                    if (backgroundHandler.handler.getLooper().getThread().isAlive()) {
                        backgroundHandler.post(updateTask);
                    }
                    HandlerWrapper internalHandler = player.internalPlayer.handler;
                    internalHandler.getClass();
                    EventMessage systemMessage = HandlerWrapper.obtainSystemMessage();
                    Handler handler = internalHandler.handler;
                    Message messageObtainMessage = handler.obtainMessage(40, sessionId, 0);
                    systemMessage.message = messageObtainMessage;
                    messageObtainMessage.getClass();
                    handler.sendMessageAtFrontOfQueue(messageObtainMessage);
                    // The SystemMessage wrapper only holds the message and is recycled straight
                    // after sending.
                    systemMessage.recycle();
                    return;
                }
                return;
            case 16:
                Dispatcher playerDispatcher = ((PlayerInstance) this.target).dispatcher;
                playerDispatcher.dispatch(playerDispatcher.createEventTime(), 1034, new ComparatorFactory((byte) 24));
                return;
            case 17:
                PlayerMessage playerMessage = (PlayerMessage) this.target;
                try {
                    // Taking and releasing the message's monitor makes delivery wait for any
                    // thread that currently holds it.
                    synchronized (playerMessage) {
                    }
                    try {
                        playerMessage.target.handleMessage(playerMessage.type, playerMessage.payload);
                    } finally {
                        // The message is marked processed even when handleMessage throws.
                        playerMessage.markAsProcessed(true);
                    }
                    return;
                } catch (Message2 e) {
                    // A Message2 from handling is logged and rethrown wrapped in a
                    // RuntimeException.
                    CloseableUtils.logError("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    throw new RuntimeException(e);
                }
            case 18:
                ((AudioSinkOwner) this.target).invalidate();
                return;
            case 19:
                ReorderController reorderController = (ReorderController) this.target;
                reorderController.layoutMenu();
                reorderController.updateArrows();
                // Lays out the menu and arrows and calls updateArrowVisibility(false) before the
                // menu is shown.
                reorderController.updateArrowVisibility(false);
                FocusTarget focusTarget = AppStyle.colorScheme;
                Context menuContext = reorderController.context;
                boolean motionEnabled = AppStyle.isMotionEnabled(menuContext);
                View menuView = reorderController.menuLayout;
                // With motion enabled the menu fades in and slides to rest over 190 ms; otherwise
                // its final alpha and position are set at once.
                if (motionEnabled) {
                    menuView.animate().alpha(1.0f).translationY(0.0f).setDuration(190L).setInterpolator(reorderController.interpolator).start();
                    return;
                } else {
                    menuView.setAlpha(1.0f);
                    menuView.setTranslationY(0.0f);
                    return;
                }
            case 20:
                updateNetworkState();
                return;
            case 21:
                Object obj = ((Holder) this.target).value;
                // The holder's value must already be set; a null value throws through
                // throwUninitialized naming leftFade.
                if (obj == null) {
                    StringUtils2.throwUninitialized("leftFade");
                    throw null;
                }
                ScrollFadeHelper fadeController = ((ScrollContainer) obj).scrollHelper;
                if (fadeController != null) {
                    fadeController.apply();
                }
                return;
            case 22:
                ((WindowInsetsHider) this.target).getValue();
                return;
            case 23:
                drainCallbacks();
                return;
            case 24:
                ((Player) this.target).pendingOperations--;
                return;
            case 25:
                SettingsStateHandler vpnHandler = (SettingsStateHandler) this.target;
                // Fails the request with a user-facing message asking to turn on the VPN first.
                vpnHandler.invoke(new Result2(new Failure(new IllegalStateException("Сначала включите VPN"))));
                return;
            case 26:
                ((WindowInsetsHider) this.target).getValue();
                return;
            case 27:
                ((ScheduleTask) this.target).fire();
                return;
            default:
                ((UrlCallback) this.target).onComplete(null);
                return;
        }
    }
}
