/*
 * Builds the launcher's watch-next rails from TV provider rows and loads their poster images.
 * collectWatchNextRows reads browsable channel programs into per-channel lists. addRailItems and
 * addDiscoverLink deduplicate the items, and orderWatchNextItems hides and sorts the rails using
 * the "home" preferences. A poster is looked up in the memory cache, then the shared disk cache,
 * and is otherwise fetched by downloadToTempFile and decodeThumbnail on loadExecutor. Concurrent
 * requests for one URI share a single load through pendingCallbacks, and notifyPosterCallbacks
 * answers them on the main thread; all of this state is static and shared by every caller.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.brivotra.launcher.MainActivity;

public final class WatchNextUtils {
    /**
     * Created lazily by loadPosterBitmap under a lock on INSTANCE; volatile so other threads see
     * the fully built cache without locking.
     */
    public static volatile DiskLruCache imageCache;
    public static volatile Object refreshJob;
    public static volatile Object prefetchJob;
    public static Object lastChannelSnapshot;
    /** Set by the screen showing the Watch Next listings: reloads them after the sync updated (DispatchTask4 code 11). */
    public static volatile Runnable listingsLoader;
    /** Set by the screen showing the hub posters: reloads them after the hub changed (DispatchTask4 code 12). */
    public static volatile Runnable posterLoader;
    public static final WatchNextUtils INSTANCE = new WatchNextUtils();
    /** The pending delayed Watch Next update after a TV provider change; a newer change replaces it. */
    public static volatile CacheCleanupTask workQueue;
    public static final Set continueRailTitles;
    public static final Set favoriteRailTitles;
    public static final Set newRailTitles;
    /**
     * Flag value 2 is Paint.FILTER_BITMAP_FLAG, so the scaled crop drawn in decodeThumbnail is
     * filtered instead of nearest-neighbour sampled.
     */
    public static final Paint bitmapPaint = new Paint(2);
    public static final String[] programProjection;
    public static final String[] channelProjection;
    /**
     * collectWatchNextRows reads this cursor by column position, so reordering or inserting names
     * here shifts every index there (browsable is 12, weight is 13).
     */
    public static final String[] channelProgramProjection;
    public static final ThreadPoolExecutor fetchExecutor = AppExecutors.ioExecutor;
    public static final ThreadPoolExecutor loadExecutor = AppExecutors.decodeExecutor;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final BitmapCache memoryCache = new BitmapCache((byte) 5);
    /**
     * Maps package name to label; failed lookups are stored as empty strings so they are not
     * retried.
     */
    public static final ConcurrentHashMap appLabelCache = new ConcurrentHashMap();
    /**
     * Maps package name to a Boolean, filled once per package by hasLaunchIntent with putIfAbsent.
     */
    public static final ConcurrentHashMap launchableCache = new ConcurrentHashMap();
    /**
     * Maps an image URI to the callbacks waiting for it; every access is synchronized on this map,
     * the first request adds the entry and notifyPosterCallbacks removes it.
     */
    public static final HashMap pendingCallbacks = new HashMap();
    public static final AtomicBoolean syncRunning = new AtomicBoolean(false);
    /**
     * Shared by every requestWatchNextUpdate call, each of which hands it a new task that runs on
     * fetchExecutor.
     */
    public static final StateUpdater watchNextSync = new StateUpdater(fetchExecutor, new UiTaskDispatcher((byte) 25));
    public static final AtomicBoolean syncScheduled = new AtomicBoolean(false);

    static {
        Set branch0 = SetUtils.setOf(new String[] {"Недосмотренное", "Продолжить просмотр"});
        continueRailTitles = branch0;
        Set branch1 = SetUtils.setOf(new String[] {"Избранное", "Закладки"});
        favoriteRailTitles = branch1;
        Set branch2 = SetUtils.setOf(new String[] {"Новинки", "Новинки в Reelo"});
        newRailTitles = branch2;
        programProjection = new String[] {"_id", "package_name", "title", "episode_title", "season_display_number", "episode_display_number", "last_engagement_time_utc_millis", "last_playback_position_millis", "duration_millis", "poster_art_uri", "thumbnail_uri", "intent_uri", "browsable"};
        channelProjection = new String[] {"_id", "package_name", "display_name", "internal_provider_id"};
        channelProgramProjection = new String[] {"_id", "package_name", "channel_id", "title", "episode_title", "season_display_number", "episode_display_number", "last_playback_position_millis", "duration_millis", "poster_art_uri", "thumbnail_uri", "intent_uri", "browsable", "weight"};
    }

    public static boolean hasNagConsent(Context context) {
        // Returns true only when READ_TV_LISTINGS is granted, since 0 is PERMISSION_GRANTED.
        return context.checkSelfPermission("android.permission.READ_TV_LISTINGS") == 0;
    }

    // Drops rails the user has hidden and sorts the rest by the saved rail order.
    public static List orderWatchNextItems(MainActivity activity, List items) {
        // An empty input is returned as is, without reading preferences.
        if (items.isEmpty()) {
            return items;
        }
        SharedPreferences nage = activity.getApplicationContext().getSharedPreferences("home", 0);
        // Missing or null preference values fall back to an empty hidden set and an empty order
        // string.
        Set hiddenRails = java.util.Collections.emptySet();
        Set<String> stringSet = nage.getStringSet("hiddenRails", hiddenRails);
        if (stringSet != null) {
            hiddenRails = stringSet;
        }
        String amount = "";
        String string = nage.getString("railOrder", "");
        if (string != null) {
            amount = string;
        }
        ArrayList lst = new ArrayList();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            // Rails are hidden by exact title match against the stored set.
            if (!hiddenRails.contains(((ServiceShelf) next).getTitle())) {
                lst.add(next);
            }
        }
        // When every rail is hidden, a shared empty list is returned instead of the new one.
        if (lst.isEmpty()) {
            return EmptyList.INSTANCE;
        }
        // The saved order string is applied to the tab list, and the resulting list drives the
        // comparator that sorts the remaining rails.
        List list3 = ReeloTabs.orderTabs(ReeloTabs.getTabs(), amount);
        return ListUtils.sortedWith(lst, new RailOrderComparator(list3, (byte) 4));
    }

    public static String getAppLabel(Context context, String packageName) {
        // Empty names return at once and are not cached.
        if (packageName.length() == 0) {
            return "";
        }
        String cached = (String) appLabelCache.get(packageName);
        if (cached != null) {
            return cached;
        }
        Object result;
        try {
            PackageManager packageManager = context.getPackageManager();
            result = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (Throwable e) {
            result = StringUtils2.createFailure(e);
        }
        // Any failure, such as an unknown package, yields an empty label, which is cached like a
        // real one so the lookup is not repeated.
        String label = (String) (!Result2.isFailure(result) ? result : "");
        appLabelCache.put(packageName, label);
        return label;
    }

    // Copies at most 6 MiB from the stream into the file and returns the number of bytes written.
    public static int copyLimited(InputStream stream, File file) throws IOException {
        // Each read asks for at most the buffer size or the bytes left, so the total stops exactly
        // at 6291456 even if the stream has more; a read returning 0 or -1 also ends the loop.
        byte[] buffer = new byte[24576];
        FileOutputStream output = new FileOutputStream(file);
        int total = 0;
        try {
            while (total < 6291456) {
                int read = stream.read(buffer, 0, Math.min(24576, 6291456 - total));
                if (read <= 0) {
                    break;
                }
                output.write(buffer, 0, read);
                total += read;
            }
        } catch (Throwable e) {
            // On failure the file stream is closed with the exception attached and the exception
            // is rethrown; the partial file is left for the caller to delete.
            try {
                throw e;
            } finally {
                CloseableUtils.closeFinally(output, e);
            }
        }
        CloseableUtils.closeFinally(output, null);
        return total;
    }

    // Decodes the file, center-crops it to 480x270 and stores a JPEG copy in the disk cache.
    public static Bitmap decodeThumbnail(DiskLruCache cache, String key, File file) {
        Bitmap thumbnail;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sampleSize = 1;
            // The first pass decodes bounds only; a file BitmapFactory cannot read leaves zero
            // sizes and returns null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            // Doubles the sample size while the result would still be at least 480x270. Example:
            // 1920x1080 keeps 2 (960x540) and 4 (480x270), then 8 gives 240x135 and stops, so
            // sampleSize is 4.
            while (true) {
                int nextSampleSize = sampleSize * 2;
                if (options.outWidth / nextSampleSize < 480 || options.outHeight / nextSampleSize < 270) {
                    break;
                }
                sampleSize = nextSampleSize;
            }
            String path = file.getPath();
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize;
            // RGB_565 is used for both the decode and the thumbnail, so the output has no alpha
            // and half the bytes per pixel of ARGB_8888.
            Bitmap.Config config = decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap decoded = BitmapFactory.decodeFile(path, decodeOptions);
            if (decoded == null) {
                return null;
            }
            thumbnail = Bitmap.createBitmap(480, 270, config);
            Canvas canvas = new Canvas(thumbnail);
            // Scaling by the larger ratio makes the crop cover the whole 480x270 target, and the
            // source window is centred. Example: a 1000x1000 decode gives scale 0.48, a 1000x562
            // window, left 0 and top 219.
            float scale = Math.max(480.0F / decoded.getWidth(), 270.0F / decoded.getHeight());
            int srcWidth = (int) (480.0F / scale);
            int srcHeight = (int) (270.0F / scale);
            int left = MathUtils.clampMin((decoded.getWidth() - srcWidth) / 2, 0);
            int top = MathUtils.clampMin((decoded.getHeight() - srcHeight) / 2, 0);
            canvas.drawBitmap(decoded, new Rect(left, top, srcWidth + left, srcHeight + top), new Rect(0, 0, 480, 270), bitmapPaint);
            // The decoded bitmap is freed at once, since only the new thumbnail is returned.
            if (decoded != thumbnail) {
                decoded.recycle();
            }
        } catch (Throwable e) {
            // Any decode error, including running out of memory, returns null and caches nothing.
            return null;
        }
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream(24576);
            // JPEG quality 84; if compressing or storing fails the thumbnail is still returned,
            // only uncached.
            if (thumbnail.compress(Bitmap.CompressFormat.JPEG, 84, stream)) {
                byte[] bytes = stream.toByteArray();
                cache.putBytes(key, bytes);
            }
        } catch (Throwable ignored) {
        }
        return thumbnail;
    }

    // Downloads a safe https URL (following up to 4 redirects) or a content URI into a temp file.
    public static File downloadToTempFile(Context context, String url) {
        File file;
        Uri uri;
        try {
            // This is the same watchnext cache directory that loadPosterBitmap gives the disk
            // cache.
            File dir = new File(context.getCacheDir(), "watchnext");
            dir.mkdirs();
            uri = Uri.parse(url);
            // nanoTime plus the thread id keeps names apart when several loader threads download
            // at once.
            file = new File(dir, "wn-" + System.nanoTime() + "-" + Thread.currentThread().getId() + ".tmp");
        } catch (Throwable e) {
            return null;
        }
        int copied = 0;
        try {
            String scheme = uri.getScheme();
            String lowerScheme = scheme != null ? scheme.toLowerCase(Locale.ROOT) : null;
            if (StringUtils2.areEqual(lowerScheme, "https")) {
                // At most four requests are made and every hop, the first included, must pass
                // isSafeHttpsUrl; if the fourth answer is still a redirect the loop ends with
                // nothing copied.
                for (int redirects = 0; redirects < 4; redirects++) {
                    if (!isSafeHttpsUrl(url)) {
                        break;
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(15000);
                    // Redirects are followed by hand so each Location target is checked before it
                    // is contacted.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestProperty("User-Agent", "Redesk-Launcher/1.0");
                    try {
                        int responseCode = connection.getResponseCode();
                        if (SetUtils.setOf(new Integer[] {301, 302, 303, 307, 308}).contains(responseCode)) {
                            String location = connection.getHeaderField("Location");
                            if (location == null) {
                                break;
                            }
                            // A relative Location is resolved against the current URL.
                            url = new URL(new URL(url), location).toString();
                            continue;
                        }
                        // Any status other than 200 or one of the listed redirects ends the loop
                        // with nothing copied.
                        if (responseCode == 200) {
                            InputStream inputStream = connection.getInputStream();
                            try {
                                copied = copyLimited(inputStream, file);
                            } catch (Throwable e) {
                                CloseableUtils.closeFinally(inputStream, e);
                                throw e;
                            }
                            CloseableUtils.closeFinally(inputStream, null);
                        }
                        break;
                    } finally {
                        connection.disconnect();
                    }
                }
            } else if (StringUtils2.areEqual(lowerScheme, "content")) {
                // Content URIs are read through the ContentResolver under the same size cap; a
                // null stream leaves copied at 0.
                InputStream stream = context.getContentResolver().openInputStream(uri);
                if (stream != null) {
                    try {
                        copied = copyLimited(stream, file);
                    } catch (Throwable e) {
                        CloseableUtils.closeFinally(stream, e);
                        throw e;
                    }
                    CloseableUtils.closeFinally(stream, null);
                }
            }
        } catch (Throwable e) {
            // Any error deletes the partial file and returns null.
            try {
                if (file.exists()) {
                    file.delete();
                }
            } catch (Throwable ignored) {
            }
            return null;
        }
        // Only a non-empty file is returned; an empty one is deleted below and null is returned.
        if (copied > 0) {
            return file;
        }
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static boolean hasPublishedAt(SharedPreferences preferences, String packageName, String intentUri, long time) {
        // The key is the package name and intent URI joined by "|"; a missing entry reads as 0 and
        // never counts as published. Example: with 5000 stored, times up to 5000 return true and
        // 5001 returns false.
        long stored = preferences.getLong(packageName + "|" + intentUri, 0L);
        return stored > 0L && time <= stored;
    }

    public static boolean isInstalled(PackageManager manager, String packageName) {
        try {
            manager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasLaunchIntent(PackageManager manager, String packageName) {
        Object cached = launchableCache.get(packageName);
        // The leanback intent is checked first; with putIfAbsent, concurrent first calls all
        // return whichever result was stored first.
        if (cached == null) {
            Boolean launchable = manager.getLeanbackLaunchIntentForPackage(packageName) != null
                    || manager.getLaunchIntentForPackage(packageName) != null;
            cached = launchableCache.putIfAbsent(packageName, launchable);
            if (cached == null) {
                cached = launchable;
            }
        }
        return (Boolean) cached;
    }

    // Accepts only https URLs whose host resolves to public addresses.
    public static boolean isSafeHttpsUrl(String url) {
        Object result;
        try {
            Uri uri = Uri.parse(url);
            // The scheme comparison is case-sensitive.
            if (!StringUtils2.areEqual(uri.getScheme(), "https")) {
                return false;
            }
            String host = uri.getHost();
            String trimmedHost;
            if (host != null) {
                trimmedHost = StringUtils.trim(host).toString();
            } else {
                trimmedHost = null;
            }
            if (trimmedHost == null) {
                trimmedHost = "";
            }
            // Rejects empty hosts, URLs with user info, localhost and any name ending in .local
            // (ignoring case) before any DNS lookup.
            if (trimmedHost.length() == 0 || uri.getUserInfo() != null || StringUtils2.areEqual(trimmedHost, "localhost") || StringUtils3.endsWith(trimmedHost, ".local", true)) {
                return false;
            }
            // DNS resolution blocks the calling thread; a lookup failure becomes a failure outcome
            // and ends in false.
            InetAddress[] addresses = InetAddress.getAllByName(trimmedHost);
            if (addresses.length == 0) {
                return false;
            }
            boolean allPublic = true;
            // Every resolved address must be public: a single wildcard, loopback, link-local,
            // site-local or multicast address rejects the whole host.
            for (InetAddress address : addresses) {
                if (address.isAnyLocalAddress() || address.isLoopbackAddress() || address.isLinkLocalAddress()
                        || address.isSiteLocalAddress() || address.isMulticastAddress()) {
                    allPublic = false;
                    break;
                }
                byte[] raw = address.getAddress();
                // 100.64.0.0/10 (carrier-grade NAT) and fc00::/7 (unique local)
                boolean carrierNat = raw.length == 4 && (raw[0] & 0xff) == 100 && (raw[1] & 0xc0) == 64;
                // The IPv4 mask keeps the top two bits of the second octet, so 100.64.x.x through
                // 100.127.x.x match; the IPv6 mask drops the low bit, so first bytes 0xfc and 0xfd
                // both match.
                boolean uniqueLocal = raw.length == 16 && (raw[0] & 0xfe) == 252;
                if (carrierNat || uniqueLocal) {
                    allPublic = false;
                    break;
                }
            }
            result = allPublic;
        } catch (Throwable e) {
            result = StringUtils2.createFailure(e);
        }
        // Any exception anywhere above yields false.
        return (Boolean) (Result2.isFailure(result) ? Boolean.FALSE : result);
    }

    // Runs once per load: caches the bitmap and hands it to every callback waiting for this key.
    public static final void notifyPosterCallbacks(AtomicBoolean done, String imageUri, Bitmap bitmap) {
        // The flag makes the body run once per load, even if both the task and the failure path in
        // loadPosterBitmap reach here.
        if (done.compareAndSet(false, true)) {
            // A null bitmap is not cached, so a later request for the same URI starts a new load.
            if (bitmap != null) {
                memoryCache.put(imageUri, bitmap);
            }
            List waiting;
            synchronized (pendingCallbacks) {
                // The entry is removed under the lock, so a request arriving afterwards starts its
                // own load instead of joining this finished one.
                waiting = (List) pendingCallbacks.remove(imageUri);
                if (waiting == null) {
                    waiting = EmptyList.INSTANCE;
                }
            }
            if (!waiting.isEmpty()) {
                // Waiting callbacks are handed the same bitmap, or null, through a single post to
                // the main thread.
                mainHandler.post(new PosterDelivery(waiting, bitmap));
            }
        }
    }

    /**
     * Keeps browsable rows whose channel id is in map and appends (weight, item) pairs to
     * linkedHashMap under that channel id, with channels in first-seen order; a failed query or
     * null cursor returns with nothing added.
     */
    public static final void collectWatchNextRows(Context context, HashMap map, SharedPreferences sharedPreferences, LinkedHashMap linkedHashMap, Uri uri) {
        Cursor query;
        try {
            query = context.getContentResolver().query(uri, channelProgramProjection, null, null, null);
            if (query == null) {
                return;
            }
        } catch (Throwable th) {
            return;
        }
        try {
            while (query.moveToNext()) {
                // Column 12 is browsable; rows with 0 there are skipped.
                if (query.getInt(12) == 0) {
                    continue;
                }
                long channelId = query.getLong(2);
                ChannelMeta channel = (ChannelMeta) map.get(channelId);
                if (channel == null) {
                    continue;
                }
                String packageName = query.getString(1);
                if (packageName == null) {
                    // Falls back to the channel's package when the row has none.
                    packageName = channel.getPackageName();
                }
                String title = null;
                String rawTitle = query.getString(3);
                if (rawTitle != null) {
                    title = StringUtils.trim(rawTitle).toString();
                }
                if (title == null) {
                    title = "";
                }
                String intentUri = query.getString(11);
                // Rows without an intent URI or with a blank title are dropped.
                if (intentUri == null || title.length() == 0) {
                    continue;
                }
                // With time 1, any positive stored timestamp for this package and intent hides the
                // row.
                if (!hasPublishedAt(sharedPreferences, packageName, intentUri, 1L)) {
                    long position = query.getLong(7);
                    long duration = query.getLong(8);
                    String imageUri = query.getString(9);
                    // Poster art is preferred, then the thumbnail, then an empty string, which
                    // loadPosterBitmap answers with null.
                    if (imageUri == null) {
                        imageUri = query.getString(10);
                        if (imageUri == null) {
                            imageUri = "";
                        }
                    }
                    String season = query.getString(5);
                    String episode = query.getString(6);
                    String episodeTitle = query.getString(4);
                    String subtitle;
                    // Example: season "2" and episode "5" give "S2 E5"; if either is blank the
                    // episode title is used, or an empty string.
                    if (season != null && !StringUtils.isBlank(season) && episode != null && !StringUtils.isBlank(episode)) {
                        subtitle = "S" + season + " E" + episode;
                    } else {
                        subtitle = episodeTitle != null && !StringUtils.isBlank(episodeTitle) ? episodeTitle : "";
                    }
                    float progress = 0.0F;
                    // Progress stays 0 without a duration and is clamped to 0..1, so a position
                    // past the end shows as full.
                    if (duration > 0L) {
                        progress = MathUtils.clamp((float) position / duration, 0.0F, 1.0F);
                    }
                    // Example: position 1800000 ms and duration 3600000 ms give progress 0.5 and
                    // 30 minutes left; a missing duration or position gives -1.
                    long minutesLeft = duration > 0L && position > 0L ? MathUtils.clampMinLong((duration - position) / 60000L, 0L) : -1L;
                    int weight = query.getInt(13);
                    // The item id is "p:" followed by the row's _id.
                    WatchNextItem item = new WatchNextItem("p:" + query.getLong(0), packageName, title, subtitle, progress, minutesLeft, imageUri, intentUri, weight);
                    Long key = channelId;
                    Object rows = linkedHashMap.get(key);
                    if (rows == null) {
                        rows = new ArrayList();
                        linkedHashMap.put(key, rows);
                    }
                    ((List) rows).add(PairUtils.pair(Integer.valueOf(weight), item));
                }
            }
        } catch (Throwable th) {
            // An error mid-scan closes the cursor and skips the remaining rows; rows already added
            // stay in linkedHashMap.
            try {
                CloseableUtils.closeFinally(query, th);
            } catch (Throwable ignored) {
            }
            return;
        }
        try {
            CloseableUtils.closeFinally(query, null);
        } catch (Throwable ignored) {
        }
    }

    // Adds the item unless its intent URI or quick id was already taken.
    public static final void addRailItems(HashSet set, ArrayList filteredItems, WatchNextItem item) {
        // The set holds both intent URIs and quick ids, so an item is skipped if either matches an
        // earlier item.
        String quickId = LyricsFetcher.normalizeKey(item.getTitle());
        if (!set.contains(item.getIntentUri()) && (quickId.length() <= 0 || !set.contains(quickId))) {
            // Empty quick ids are never stored, so such items are deduplicated by intent URI
            // alone.
            if (quickId.length() > 0) {
                set.add(quickId);
            }
            set.add(item.getIntentUri());
            filteredItems.add(item);
        }
    }

    // Remembers a link per quick id, preferring reelo discover links over other ones.
    public static final void addDiscoverLink(HashMap map, WatchNextItem item) {
        // Only items from discover packages with a launchable intent URI are considered.
        if (Config.candidatePackages.contains(item.getPackageName()) && ByteKey.isPresent(item.getIntentUri())) {
            String id = LyricsFetcher.normalizeKey(item.getTitle());
            if (id.length() != 0) {
                String existing = (String) map.get(id);
                // The first link per id is kept unless a later one has the discover prefix and the
                // stored one does not, so a discover link replaces any other link but never
                // another discover link.
                if (existing == null || StringUtils3.startsWith(item.getIntentUri(), "reelo://discover/", false) && !StringUtils3.startsWith(existing, "reelo://discover/", false)) {
                    map.put(id, item.getIntentUri());
                }
            }
        }
    }

    public static void requestWatchNextUpdate(Context context, boolean force) {
        // The task gets the application context, so it keeps no reference to the activity.
        Context applicationContext = context.getApplicationContext();
        WatchNextTask task = new WatchNextTask(applicationContext, (byte) 4);
        // The request goes to the shared watchNextSync updater with force passed through
        // unchanged.
        watchNextSync.requestUpdate(force, task);
    }

    public final void loadPosterBitmap(MainActivity context, WatchNextItem item, ResultCallback2 callback) {
        String imageUri = item.getImageUri();
        // An empty URI and a memory-cache hit both answer the callback at once on the calling
        // thread.
        if (imageUri.length() == 0) {
            callback.onResult(null);
            return;
        }
        Bitmap bitmap3 = (Bitmap) memoryCache.get(imageUri);
        if (bitmap3 != null) {
            callback.onResult(bitmap3);
            return;
        }
        HashMap hashMap = pendingCallbacks;
        boolean firstRequest;
        // Only the first request for a URI starts a load; later ones join its waiting list and
        // return.
        synchronized (hashMap) {
            List waiting = (List) hashMap.get(imageUri);
            if (waiting != null) {
                waiting.add(callback);
                firstRequest = false;
            } else {
                firstRequest = true;
                hashMap.put(imageUri, new ArrayList(java.util.Arrays.asList(new ResultCallback2[] {callback})));
            }
        }
        if (!firstRequest) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        DiskLruCache diskCache = imageCache;
        // Double-checked creation of the shared disk cache with a 12 MiB (12582912-byte) limit;
        // the volatile field makes the unlocked read valid.
        if (diskCache == null) {
            synchronized (this) {
                diskCache = imageCache;
                if (diskCache == null) {
                    diskCache = new DiskLruCache(new File(applicationContext.getApplicationContext().getCacheDir(), "watchnext"),
                            12582912L, 4);
                    imageCache = diskCache;
                }
            }
        }
        // One flag per load, shared with PosterDownloadTask, so notifyPosterCallbacks acts only
        // once for it.
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        try {
            loadExecutor.execute(new PosterDownloadTask(diskCache, imageUri, atomicBoolean, applicationContext));
        } catch (Throwable unused) {
            // If the executor rejects the task, waiting callbacks receive null at once and the
            // pending entry is cleared.
            notifyPosterCallbacks(atomicBoolean, imageUri, null);
        }
    }
}
