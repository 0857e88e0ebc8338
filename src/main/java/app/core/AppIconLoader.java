/*
 * Loads app icons into a memory cache and merges concurrent requests for the same key, reads a
 * saved app list from the cache directory, caches package version data, and batches refresh
 * requests. requestIcon is the shared icon path: it answers from failedKeys or bitmapCache
 * straight away. Otherwise it records the caller in pendingLoads, and only the first caller of a
 * key starts a load on loadExecutor. cancelPending edits the same pendingLoads map. enqueueRefresh
 * collects callbacks under the pendingCallbacks lock before a single dispatch on refreshExecutor.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppIconLoader {

    public static volatile AppIconLoader instance;

    public static volatile boolean initialized;

    /**
     * Process-wide parsed app list, shared by every instance; once set, loadCachedApps returns it
     * without touching the file again.
     */
    public static volatile List cachedApps;

    /** Set while the apps-list file is being rewritten; a crash in between leaves it set. */
    public static volatile boolean loaded;

    public static volatile DiskLruCache sharedIconCache;

    public static volatile DiskLruCache sharedLabelCache;

    public static final String[] launcherCategories =
            {
                    "android.intent.category.LEANBACK_LAUNCHER",
                    "android.intent.category.LAUNCHER",
                    "android.intent.category.INFO"
            };

    public static final DialogFactory bitmapPool =
            new DialogFactory((byte) 10);

    public static final VersionInfo emptyVersionInfo =
            new VersionInfo(0L, 0L);

    public static final byte[] marker = new byte[]{'N', 'O', 'B', 'N'};

    /**
     * Guards publication of cachedApps so concurrent parsers agree on one list.
     */
    public static final Object lock = new Object();

    public final ThreadPoolExecutor refreshExecutor;

    public final ThreadPoolExecutor loadExecutor;

    public final Handler mainHandler;

    public final DiskLruCache iconCache;

    public final DiskLruCache labelCache;

    public final File appsListFile;

    /**
     * Package name to VersionInfo; failed lookups are stored too, as emptyVersionInfo, so they are
     * not retried.
     */
    public final ConcurrentHashMap packageInfoCache;

    /**
     * Keys listed here are answered with null at once, without a load.
     */
    public final ConcurrentHashMap.KeySetView failedKeys;

    public final BitmapCache bitmapCache;

    /**
     * pendingCallbacks, pendingPackages, forceRefresh and refreshScheduled form one refresh batch
     * and are only changed while holding the pendingCallbacks lock.
     */
    public final ArrayList pendingCallbacks;

    public final HashSet pendingPackages;

    public int pendingCount;

    public boolean forceRefresh;

    public boolean refreshScheduled;

    /**
     * Icon key to the token and callback pairs waiting on one in-flight load; a key is present
     * only while its load is outstanding.
     */
    public final HashMap pendingLoads;

    public final PackageManager packageManager;

    public AppIconLoader(Context context) {
        Context applicationContext = context.getApplicationContext();
        this.packageManager = applicationContext.getPackageManager();
        this.refreshExecutor = ShoreExecutors.ioExecutor;
        this.loadExecutor = ShoreExecutors.decodeExecutor;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.iconCache = DialogFactory.openIconCache(applicationContext);
        this.labelCache = DialogFactory.openLabelCache(applicationContext);
        this.appsListFile = new File(applicationContext.getCacheDir(), "apps-list.json");
        this.packageInfoCache = new ConcurrentHashMap();
        this.failedKeys = ConcurrentHashMap.newKeySet();
        // Low-end devices get half the memory cache capacity, 3072 instead of 6144.
        this.bitmapCache = new BitmapCache(LauncherModelProvider.isLowEndDevice(applicationContext) ? 3072 : 6144, (byte) 1);
        this.pendingCallbacks = new ArrayList();
        this.pendingPackages = new HashSet();
        this.pendingLoads = new HashMap();
    }

    public final void loadAppIcon(AppEntry app, CancelToken token, ResultCallback2 callback) {
        // Fails fast with a NullPointerException on a null app, before any key is built.
        app.getClass();
        // The "bn:" prefix keeps these entries apart from the "sq:" entries of loadQuickIcon for
        // the same package.
        String key = "bn:".concat(app.packageName);
        requestIcon(key, token, callback, new BackgroundTask(this, app, key, (byte) 0));
    }

    /**
     * Returns the published list if there is one, otherwise parses apps-list.json; any read or
     * parse failure yields an empty list that is not published, so a later call tries the file
     * again.
     */
    public final List loadCachedApps() {
        Object result;
        List cached = cachedApps;
        if (cached != null) {
            return cached;
        }
        try {
            // A missing file is not an error; the empty result is not stored, so the file is
            // checked again on every call until a list is published.
            if (!appsListFile.isFile()) {
                return EmptyList.INSTANCE;
            }
            JSONArray array = new JSONArray(FileUtils.readText(appsListFile));
            IntRange range = MathUtils2.until(0, array.length());
            List list = new ArrayList();
            Iterator iterator = range.iterator();
            while (iterator.hasNext()) {
                JSONObject jsonObject = array.getJSONObject(((IntIterator) iterator).nextInt());
                // "c" holds a flattened component name; entries that fail to unflatten are skipped
                // rather than failing the whole list.
                ComponentName name = ComponentName.unflattenFromString(jsonObject.getString("c"));
                AppEntry app = null;
                if (name != null) {
                    // "l" is required and its absence throws, which turns the whole result into an
                    // empty list; "s" and "b" default to false when absent.
                    app = new AppEntry(name, Objects.requireNonNull(jsonObject.getString("l")), jsonObject.optBoolean("s", false), jsonObject.optBoolean("b", false));
                }
                if (app != null) {
                    list.add(app);
                }
            }
            // The first list published wins over lists parsed concurrently
            synchronized (lock) {
                // If another thread published first, its list is returned and this parse is
                // dropped, so every caller sees the same instance.
                List current = cachedApps;
                Throwable error;
                try {
                    if (current == null) {
                        cachedApps = list;
                    } else {
                        list = current;
                    }
                    return list;
                } catch (Throwable caught) {
                    error = caught;
                }
                Object failure = StringUtils2.toFailure(error);
                EmptyList empty = EmptyList.INSTANCE;
                return (List) (Result2.isFailure(failure) ? empty : failure);
            }
        } catch (Throwable e) {
            // Covers JSON errors, read errors and missing "l" keys alike.
            result = StringUtils2.toFailure(e);
        }
        EmptyList empty = EmptyList.INSTANCE;
        return (List) (Result2.isFailure(result) ? empty : result);
    }

    /**
     * Cancels the token and removes that token's waiting entries from every pending list; the
     * in-flight loads themselves are not stopped.
     */
    public final void cancelPending(CancelToken token) {
        token.getClass();
        // Cancelling before taking the lock means any requestIcon that enters the lock later sees
        // the token as cancelled and does not add a new entry.
        token.cancel();
        synchronized (this.pendingLoads) {
            Iterable iterable = pendingLoads.values();
            iterable.getClass();
            Iterator iterator = iterable.iterator();
            while (iterator.hasNext()) {
                List list = (List) iterator.next();
                list.getClass();
                CollectionHelpers.removeAllMatching(list, new ValueMapper(token, (byte) 1));
            }
        }
    }

    /**
     * Returns the cached version data for a package, querying PackageManager once; a failed query,
     * such as an unknown package, caches emptyVersionInfo with both values 0.
     */
    public final VersionInfo getPackageVersion(String packageName) {
        ConcurrentHashMap cache = this.packageInfoCache;
        Object cached = cache.get(packageName);
        if (cached == null) {
            Object info;
            try {
                PackageInfo packageInfo = this.packageManager.getPackageInfo(packageName, 0);
                // API 28 and above report the full long version code; older releases only offer
                // the int field.
                long versionCode = Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
                info = new VersionInfo(packageInfo.lastUpdateTime, versionCode);
            } catch (Throwable e) {
                info = StringUtils2.toFailure(e);
            }
            VersionInfo value = (VersionInfo) (Result2.isFailure(info) ? emptyVersionInfo : info);
            // putIfAbsent keeps the first stored value when two threads race, so all callers get
            // the same instance.
            cached = cache.putIfAbsent(packageName, value);
            if (cached == null) {
                cached = value;
            }
        }
        return (VersionInfo) cached;
    }

    /**
     * Adds the callback and optional package to the current batch; forceRefresh stays true once
     * any caller asks for it.
     */
    public final void enqueueRefresh(String packageName, ResultCallback2 callback, boolean forceRefresh) {
        synchronized (this.pendingCallbacks) {
            pendingCallbacks.add(callback);
            if (packageName != null) {
                pendingPackages.add(packageName);
            }
            if (forceRefresh) {
                this.forceRefresh = true;
            }
            // While a dispatch is already scheduled, later calls only add to the batch, so many
            // calls in a row lead to one task.
            if (refreshScheduled) {
                return;
            }
            this.refreshScheduled = true;
        }
        // Runs outside the lock; only the call that set refreshScheduled gets here.
        this.refreshExecutor.execute(new SessionCloseTask(this, (byte) 1));
    }

    /**
     * A cancelled token gets no callback. A failed key gets null and a memory hit gets the bitmap,
     * both on the calling thread. Other requests get their result later, from the load started for
     * the key.
     */
    public final void requestIcon(String key, CancelToken token, ResultCallback2 callback, ValueProvider check) {
        if (token != null && token.isCancelled()) {
            return;
        }
        if (this.failedKeys.contains(key)) {
            callback.onResult(null);
            return;
        }
        Bitmap bitmap = (Bitmap) this.bitmapCache.get(key);
        if (bitmap != null) {
            callback.onResult(bitmap);
            return;
        }
        // Requests for a key that is already loading join the pending list
        synchronized (this.pendingLoads) {
            // Checked again under the lock so a cancelPending that finished in between is
            // respected.
            if (token != null && token.isCancelled()) {
                return;
            }
            ObjectPair pair = new ObjectPair(token, callback);
            List list = (List) pendingLoads.get(key);
            if (list != null) {
                list.add(pair);
                return;
            }
            // The first requester creates the list, which marks the key as in flight for later
            // callers.
            pendingLoads.put(key, CollectionUtils2.mutableListOf(new ObjectPair[]{pair}));
        }
        // Started outside the lock, and once per key until the pending entry for it is cleared.
        this.loadExecutor.execute(new BackgroundTask3(this, key, check, (byte) 1));
    }

    public final void loadQuickIcon(AppEntry app, CancelToken token, ResultCallback2 callback) {
        // Uses a separate "sq:" key space and wraps the callback in a ValueMapper before it
        // reaches requestIcon.
        String key = "sq:".concat(app.packageName);
        requestIcon(key, token, new ValueMapper(callback, (byte) 2), new BackgroundTask7(app, this, (byte) 1));
    }
}
