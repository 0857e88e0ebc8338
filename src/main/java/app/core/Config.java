/*
 * Loads a TV launcher's content rows from the system TV provider and fetches their artwork.
 * Channel loading runs through loadChannels, loadChannelsOnce, queryAllChannels,
 * queryChannelsForPackage and queryProvider, which turn cursor rows into ReeloItem rows through
 * readProgram and return a ReeloState. mergeChannelData then merges that state with CloudData,
 * deduplicating through addDedupedProgram, and fills channelLinks for buildLaunchIntent. Image
 * requests go from requestBitmap to submitLoad on the image executor, then to downloadImage into a
 * disk cache shared by all instances, with per-URL and per-host backoff maps shared statically.
 * cancelAll ends an instance for good: its image executor is shut down and cannot be restarted.
 */
package app.core;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Trace;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;

@SuppressWarnings("unchecked")
public final class Config {

    /**
     * Order matters: each "first launchable package" scan walks this list from the front, and
     * membership in it decides whether an item may be launched or merged.
     */
    public static final List candidatePackages = ArrayUtils2.asList(new String[]{"ru.reelo.androidtv.compose",
        "ru.reelo.androidtv"});
    /**
     * Maps a URL to the elapsedRealtime at which its 404/410 backoff ends, five minutes after the
     * failure; the whole map is cleared once it holds 512 entries.
     */
    public static final ConcurrentHashMap urlBackoff = new ConcurrentHashMap();
    /**
     * Maps a host to the elapsedRealtime at which its network-failure backoff ends, one minute
     * out; it is cleared at 64 entries, and a host's entry is removed after a successful download
     * from it.
     */
    public static final ConcurrentHashMap hostBackoff = new ConcurrentHashMap();
    /**
     * Used only as a monitor to guard the one-time creation of sharedDiskCache.
     */
    public static final LauncherState staticLock = new LauncherState((byte) 9);
    /**
     * Volatile so that the double-checked read in the constructor sees a fully built cache that
     * another thread published.
     */
    public static volatile DiskLruCache sharedDiskCache;
    /**
     * Group 1 is the size segment and group 2 is the file name; expandImageUrls reads both, and
     * only a full match counts.
     */
    public static final PatternWrapper imageUrlPattern = new PatternWrapper("https://(?:image\\.tmdb\\.org/t/p"
                                                          +
                                                          "|(?:img\\.media\\.example|media\\.example|api\\.media\\.example)/connect/metadata/image)/(w185|w300|w500|w780|w1280|w1920|original)/([a-zA-Z0-9_-]+\\.(?:jpg|png|webp))");
    /**
     * The only hosts a deep link may have before buildLaunchIntent and mergeChannelData accept it.
     */
    public static final Set deepLinkHosts = CollectionUtils.setOf(new String[]{"watch", "search", "discover"});
    public static final PatternWrapper hexDigestPattern = new PatternWrapper("[a-f0-9]{64}");

    /**
     * Holds the application context, so a short-lived Context passed to the constructor is not
     * retained.
     */
    public final Context context;
    public final ThreadPoolExecutor networkExecutor;
    public final AtomicInteger sequence;
    public final ThreadPoolExecutor imageExecutor;
    public final DiskLruCache diskCache;
    public final LinkedHashMap pendingLoads;
    public final Handler mainHandler;
    public final BitmapCache bitmapCache;
    public volatile boolean shutdown;
    public volatile Map channelLinks;

    /*
     * Config also describes media the engine loads (what media sources report with each load
     * event): the data type, the track type and format, why the track was selected and what came
     * with the selection, and the media start and end times in ms. These fields are set only by
     * the constructor below, which leaves the launcher fields null.
     */
    public int dataType;
    public int trackType;
    public Format format;
    public int selectionReason;
    public Object selectionData;
    public long mediaStartTimeMs;
    public long mediaEndTimeMs;

    public Config(int dataType, int trackType, Format format, int selectionReason, Object selectionData, long mediaStartTimeMs, long mediaEndTimeMs) {
        this.context = null;
        this.networkExecutor = null;
        this.sequence = null;
        this.imageExecutor = null;
        this.diskCache = null;
        this.pendingLoads = null;
        this.mainHandler = null;
        this.bitmapCache = null;
        this.dataType = dataType;
        this.trackType = trackType;
        this.format = format;
        this.selectionReason = selectionReason;
        this.selectionData = selectionData;
        this.mediaStartTimeMs = mediaStartTimeMs;
        this.mediaEndTimeMs = mediaEndTimeMs;
    }

    public Config(Context context) {
        this.context = context.getApplicationContext();
        this.networkExecutor = ShoreExecutors.ioExecutor;
        this.sequence = new AtomicInteger(1);

        // At most four concurrent image loads and 48 queued ones; once both are full, execute
        // throws RejectedExecutionException, which submitLoad turns into a failed request.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 15L, TimeUnit.SECONDS, new ArrayBlockingQueue(48),
            new NamedThreadFactory4(this, (byte) 0));

        // With core timeout enabled, all four threads exit after 15 idle seconds, so an idle
        // instance holds no image threads.
        executor.allowCoreThreadTimeOut(true);
        this.imageExecutor = executor;

        // Double-checked locking: the first instance creates the cache in the cacheDir
        // subdirectory, and every later instance reuses it, even one built with another Context.
        DiskLruCache cache = Config.sharedDiskCache;
        if (cache == null) {
            synchronized (Config.staticLock) {
                cache = Config.sharedDiskCache;
                if (cache == null) {
                    DiskLruCache diskLruCache = new DiskLruCache(new File(this.context.getCacheDir(),
                    "reelo-art"), 0L, 6);
                    Config.sharedDiskCache = diskLruCache;
                    cache = diskLruCache;
                }
            }
        }
        this.diskCache = cache;
        this.pendingLoads = new LinkedHashMap();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Stays empty until mergeChannelData stores its title-to-link map, so buildLaunchIntent
        // has no fallback links before the first merge.
        this.channelLinks = java.util.Collections.emptyMap();

        // The larger memory budget applies only when the device is not low-end and its tier is
        // exactly "full"; every other case gets 4096.
        int maxSize = !LauncherModelProvider.isLowEndDevice(this.context)
            && LauncherModelProvider.detectDeviceTier(this.context).equals("full") ? 8192 : 4096;

        this.bitmapCache = new BitmapCache(maxSize, (byte) 4);
    }

    /**
     * Builds a list of mirror URLs to try, in order, for one image; the original URL is returned
     * alone when it does not match imageUrlPattern.
     */
    public static List expandImageUrls(final String url, final boolean isBackground) {
        String list = url;
        Matcher matcher = Config.imageUrlPattern.pattern.matcher(list);
        MatcherResult m = matcher.matches() ? new MatcherResult(matcher, list) : null;
        if (m == null) {
            return MathUtils.singletonList(list);
        }
        String imageId = (String) m.getGroups().get(2);
        // Background art asks for w1280 on all four hosts, then w780 on three, and keeps the
        // original URL last as a final fallback; distinct drops the original if it equals one of
        // the generated entries.
        if (isBackground) {
            return ListUtils.toList(ListUtils.distinct(ArrayUtils2.asList(new String[]{
                Strings.concat("https://img.media.example/connect/metadata/image/" + "w1280/",
                imageId), Strings.concat("https://media.example/connect/metadata/image/" + "w1280/",
                imageId), Strings.concat("https://api.media.example/connect/metadata/image/" + "w1280/",
                imageId), Strings.concat("https://image.tmdb.org/t/p/" + "w1280" + '/',
                imageId), Strings.concat("https://img.media.example/connect/metadata/image/" + "w780/",
                imageId), Strings.concat("https://media.example/connect/metadata/image/" + "w780/",
                imageId), Strings.concat("https://image.tmdb.org/t/p/" + "w780" + '/',
                imageId), list})));
        } else {
            String originalSize = (String) m.getGroups().get(1);
            // Foreground art is capped at w780 on the first three hosts; for example, a w1920 URL
            // yields three w780 URLs plus an original-size URL on the fourth host, while a w500
            // URL keeps w500 everywhere.
            boolean z = CollectionUtils.setOf(new String[]{"original", "w1920", "w1280"}).contains(originalSize);
            String reeloSize = z ? "w780".toString() : originalSize;
            // The fourth host receives "original" in place of w1920, and every other size passes
            // through unchanged.
            String tmdbSize = StringUtils.equals(originalSize, "w1920") ? "original".toString() : originalSize;
            String reeloPath = "/connect/metadata/image/" + reeloSize + '/' + imageId;

            return ListUtils.toList(ListUtils.distinct(ArrayUtils2.asList(new String[]{
                "https://img.media.example".concat(reeloPath), "https://media.example".concat(reeloPath),
                "https://api.media.example".concat(reeloPath),
                "https://image.tmdb.org/t/p/" + tmdbSize + '/' + imageId})));
        }
    }

    /**
     * Decodes the file at path, downsampled by a power of two, or returns null when its bounds
     * cannot be read.
     */
    public static Bitmap decodeSampledBitmap(final int reqWidth, final int reqHeight, final String path) {
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, boundsOptions);

        // A zero or negative outWidth/outHeight means the bounds decode failed, for instance when
        // the file is missing or not an image, so the method returns null.
        if (boundsOptions.outWidth > 0 && boundsOptions.outHeight > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;

            while (true) {
                int currentWidth = boundsOptions.outWidth;
                // Despite its name, this holds the next sample size to try, which is double the
                // current one.
                int currentHeight = options.inSampleSize * 2;

                // Stops at the first sample size where one more doubling would shrink both
                // dimensions below the request. For example, 3840x2160 with a 1280x720 request
                // stops at sample size 2 because 3840/4=960<1280 and 2160/4=540<720, which decodes
                // to 1920x1080.
                if (currentWidth / currentHeight < reqWidth && boundsOptions.outHeight / currentHeight < reqHeight) {
                    // RGB_565 uses two bytes per pixel and has no alpha, which halves memory
                    // compared with ARGB_8888.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    return BitmapFactory.decodeFile(path, options);
                }
                options.inSampleSize = currentHeight;
            }
        }
        return null;
    }

    /**
     * Turns the cursor's current row into a ReeloItem; a column index below zero means the column
     * is absent, and it reads as empty or zero.
     */
    public static ReeloItem readProgram(Cursor cursor, ProgramColumnIndices cols, String packageName, String channelId) {
        String seasonNum = Config.getStringOrEmpty(cursor, cols.seasonDisplayNumberIndex);
        String episodeNum = Config.getStringOrEmpty(cursor, cols.episodeDisplayNumberIndex);
        // The label is empty when there is no episode number; otherwise the parts are joined with
        // " · ", and a null stands in for the season part when no season number is present.
        String episodeLabel = TextUtils2.isEmpty(episodeNum) ? "" : ListUtils.joinToString(ArrayUtils2.asNullableList(new String[]{
        TextUtils2.isEmpty(seasonNum) ? null : "\u0421\u0435\u0437\u043e\u043d " + seasonNum,
        "\u0421\u0435\u0440\u0438\u044f " + episodeNum}), " \u00b7 ", null, 62);

        // With no poster URI, the thumbnail is the art to show, so its aspect column is read in
        // place of the poster's.
        boolean useThumbnail = TextUtils2.isEmpty(Config.getStringOrEmpty(cursor, cols.posterArtUriIndex));
        int aspectIdx = useThumbnail ? cols.thumbnailAspectRatioIndex : cols.posterArtAspectRatioIndex;

        // -1 marks an unknown aspect, whether the column is absent or the value is NULL.
        int aspectRatio = (aspectIdx < 0 || cursor.isNull(aspectIdx)) ? -1 : cursor.getInt(aspectIdx);
        String rawYear = TextUtils2.trim(Config.getStringOrEmpty(cursor, cols.releaseDateIndex)).toString();
        // Keeps the year only when the first four characters of the trimmed release date are all
        // digits; "2021-05-03" gives "2021", while "99" or "n/a" gives an empty year.
        String year = TextUtils2.truncate(4, rawYear);

        if (year.length() == 4) {
            int i = 0;
            while (true) {
                if (i >= year.length()) {
                    break;
                }
                if (!Character.isDigit(year.charAt(i))) {
                    year = null;
                    break;
                } else {
                    i++;
                }
            }
        } else {
            year = null;
        }

        String rating = DecimalFormats.formatTenth(Config.getStringOrEmpty(cursor, cols.reviewRatingIndex));

        String rawGenre = TextUtils2.trim(Config.getStringOrEmpty(cursor, cols.genreIndex)).toString();
        // Only the first genre is kept, split at ',' or '/'; for example "Drama, Comedy" gives
        // "Drama", which is then trimmed and capped at 24 characters.
        List parts = TextUtils2.split(rawGenre, new char[]{',', '/'});
        String firstGenre = (String) ListUtils.firstOrNull(parts);

        String genre = firstGenre == null ? null : TextUtils2.trim(firstGenre).toString();

        // Free text is capped here: the title at 300 characters, the genre at 24 and the episode
        // title at 120.
        return new ReeloItem(
            TextUtils2.truncate(300, Config.getStringOrEmpty(cursor, cols.titleIndex)),
            packageName,
            Config.getStringOrEmpty(cursor, cols.intentUriIndex),
            Config.getStringOrEmpty(cursor, cols.posterArtUriIndex),
            Config.getLongOrZero(cursor, cols.lastPlaybackPositionMillisIndex),
            Config.getLongOrZero(cursor, cols.durationMillisIndex),
            episodeLabel,
            aspectRatio,
            Config.getStringOrEmpty(cursor, cols.shortDescriptionIndex),
            channelId,
            Config.getStringOrEmpty(cursor, cols.thumbnailUriIndex),
            year == null ? "" : year,
            rating,
            TextUtils2.truncate(24, genre == null ? "" : genre),
            TextUtils2.truncate(120, TextUtils2.trim(Config.getStringOrEmpty(cursor, cols.episodeTitleIndex)).toString()),
            null,
            98304
        );
    }

    /**
     * Computes the channel state at most once per holder: the first caller to take the lock fills
     * cache.value, and every later caller with the same lock and holder gets that same object
     * back.
     */
    public static final ReeloState loadChannelsOnce(Object lock, Holder cache, boolean hasPermission, Config host) {
        synchronized (lock) {
            ReeloState cached = (ReeloState) cache.value;
            if (cached != null) {
                return cached;
            }
            ReeloState result;
            // Without the TV listings permission no query is made, and the state carries only the
            // first launchable candidate package, or null if none is installed.
            if (!hasPermission) {
                Iterator iterator = Config.candidatePackages.iterator();
                String foundPackage = null;
                while (iterator.hasNext()) {
                    String pkg = (String) iterator.next();
                    if ((Intent) host.getLaunchIntent(pkg) != null) {
                        foundPackage = pkg;
                        break;
                    }
                }
                result = new ReeloState(null, false, foundPackage, 7);
            } else {
                Object raw;
                try {
                    // Any Throwable from the query is captured as a Failure and turned into an
                    // empty state with no package, so callers never see the exception.
                    raw = host.queryAllChannels();
                } catch (Throwable th) {
                    raw = new Failure(th);
                }
                boolean hasError = Result2.exceptionOrNull(raw) != null;
                result = hasError ? new ReeloState(null, false, null, 13) : (ReeloState) raw;
            }
            cache.value = result;
            return result;
        }
    }

    /**
     * Puts a host into backoff; null or empty hosts are ignored.
     */
    public static void recordFailedHost(final String host) {
        if (host != null && host.length() != 0) {
            ConcurrentHashMap map = Config.hostBackoff;
            // A crude bound on size: all entries are dropped at once rather than evicting the
            // oldest.
            if (map.size() >= 64) {
                map.clear();
            }
            // elapsedRealtime is monotonic, so changes to the wall clock do not shorten or
            // lengthen the backoff.
            map.put(host, SystemClock.elapsedRealtime() + 60000L);
        }
    }

    /**
     * Adds item to list unless its section already holds it. The first map is keyed by
     * "section|normalized title" and the second by normalized title alone, both holding
     * (intentUri, package); channelTitleMap holds one seen-set per section; resultMap maps a hubId
     * to a rating; imageMap maps an intentUri to a rated item.
     */
    public static final void addDedupedProgram(HashMap staticRatingByTitle, HashMap staticRatingByPackage, HashMap channelTitleMap, ArrayList list, HashMap resultMap, HashMap imageMap, ReeloItem item) {
        String summary;
        String resolvedKey = LyricsFetcher.normalizeKey(item.title);
        String rawIntent = item.intentUri;
        // A fallback link is looked up only when the item's own URI is not usable and the title
        // normalizes to something non-empty.
        boolean needsFallback = !ByteKey.isPresent(rawIntent) && resolvedKey.length() > 0;

        ReeloItem entryToProcess;

        if (needsFallback) {
            // The section-specific link is preferred, and the title-only link is used only when it
            // is missing.
            Pair2 fallbackLink = (Pair2) staticRatingByTitle.get(item.section +
                "|" +
                resolvedKey);

            if (fallbackLink == null) {
                fallbackLink = (Pair2) staticRatingByPackage.get(resolvedKey);
            }

            if (fallbackLink != null) {
                // The linked URI and package are copied in; the summary is carried over only for
                // the new-release section.
                summary = item.isNewSection() ? item.getDetailsText() : null;

                entryToProcess = ReeloItem.copy(item, (String) fallbackLink.first, null, 0,
                    (String) fallbackLink.second, null, null, summary, 97787);
            } else {
                entryToProcess = item;
            }
        } else {
            entryToProcess = item;
        }

        String sectionTitle = entryToProcess.section;
        String uri = entryToProcess.intentUri;

        // Seen-sets are kept per section, so the same title may appear once in each section.
        Object setObj = channelTitleMap.get(sectionTitle);
        if (setObj == null) {
            HashSet hashSet = new HashSet();
            channelTitleMap.put(sectionTitle, hashSet);
            setObj = hashSet;
        }
        Set titleSet = (Set) setObj;

        String dedupKey = resolvedKey;
        // In this section the trimmed, lowercased episode label is appended to the key, so
        // separate episodes of one series are not collapsed. For example "show|s1 e2" and "show|s1
        // e3" stay distinct.
        if (StringUtils.equals(sectionTitle, "\u041d\u043e\u0432\u044b\u0435 \u0441\u0435\u0440\u0438\u0438")) {
            String ep = entryToProcess.episode;
            if (!TextUtils2.isEmpty(ep)) {
                String suffix = TextUtils2.trim(ep).toString();
                String lowerSuffix = suffix.toLowerCase(Locale.ROOT);
                dedupKey = resolvedKey +
                           "|" +
                           lowerSuffix;
            }
        }

        // A duplicate on either the URI or the title key rejects the item; an empty key is checked
        // against the URI only. Both values are recorded so that later items can collide on
        // either.
        if (!titleSet.contains(uri) && (dedupKey.length() == 0 || !titleSet.contains(dedupKey))) {
            titleSet.add(uri);
            if (dedupKey.length() > 0) {
                titleSet.add(dedupKey);
            }

            String currentRating = entryToProcess.rating;
            String currentYear = entryToProcess.year;
            String currentHubId = entryToProcess.hubId;

            // Rating backfill runs only for items without a rating; the hubId match is tried
            // first, then a rated item with the same URI.
            if (currentRating.length() <= 0) {
                final Object sectionRating = resultMap.get(currentHubId);
                if (sectionRating != null) {
                    entryToProcess = ReeloItem.copy(entryToProcess, null, null, 0, null, null, (String) sectionRating, null, 126975);
                } else {
                    // The item's own URI is tried first, then the URI after the fallback
                    // substitution above.
                    ReeloItem matchedItem = (ReeloItem) imageMap.get(rawIntent);
                    if (matchedItem == null) {
                        matchedItem = (ReeloItem) imageMap.get(uri);
                    }

                    if (matchedItem != null) {
                        String matchedYear = matchedItem.year;
                        String matchedHub = matchedItem.hubId;
                        boolean hubsMatch = true;
                        // Hubs count as matching when either side is empty; they conflict only
                        // when both are present and differ.
                        if (currentHubId.length() > 0) {
                            if (matchedHub.length() > 0) {
                                hubsMatch = StringUtils.equals(currentHubId, matchedHub);
                            } else {
                                hubsMatch = true;
                            }
                        }

                        // Years are compared only when the hubs match, and conflict only when both
                        // are non-empty and differ.
                        boolean yearsMatch = true;
                        if (hubsMatch) {
                            if (currentYear.length() > 0 && matchedYear.length() > 0) {
                                yearsMatch = StringUtils.equals(currentYear, matchedYear);
                            } else {
                                yearsMatch = true;
                            }
                        }

                        if (hubsMatch && yearsMatch) {
                            boolean shouldMergeRating = false;
                            // A borrowed rating needs the same original intent URI or at least one
                            // shared image URL; a bare title match with different art is not
                            // enough.
                            if (!StringUtils.equals(rawIntent, matchedItem.intentUri)) {
                                List myImages = entryToProcess.getArtworkUrls();
                                if (!myImages.isEmpty()) {
                                    Iterator imgIterator = myImages.iterator();
                                    while (imgIterator.hasNext()) {
                                        if (matchedItem.getArtworkUrls().contains(imgIterator.next())) {
                                            shouldMergeRating = true;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                shouldMergeRating = true;
                            }

                            if (shouldMergeRating) {
                                String matchedRating = matchedItem.rating;

                                entryToProcess = ReeloItem.copy(entryToProcess, null, null, 0, null, null, matchedRating, null, 126975);
                            }
                        }
                    }
                }
            }

            list.add(entryToProcess);
        }
    }

    /**
     * Returns 0 for an absent column (negative index) or a NULL value.
     */
    public static long getLongOrZero(Cursor cursor, int position) {
        return (position < 0 || cursor.isNull(position)) ? 0L : cursor.getLong(position);
    }

    /**
     * The key is the trimmed, lowercased title paired with the raw episode label, so titles
     * differing only in case or surrounding spaces share a key while the episode must match
     * exactly.
     */
    public static final Pair2 toChannelKey(ReeloItem item) {
        String title = item.title;
        String trimmed = TextUtils2.trim(title).toString();
        Locale locale = Locale.ROOT;
        String lower = trimmed.toLowerCase(locale);
        String episode = item.episode;
        return new Pair2(lower, episode);
    }

    /**
     * Returns "" for an absent column, a NULL value or a null string, so callers never receive
     * null.
     */
    public static String getStringOrEmpty(Cursor cursor, int position) {
        if (position >= 0 && !cursor.isNull(position)) {
            String value = cursor.getString(position);
            return value == null ? "" : value;
        } else {
            return "";
        }
    }

    /**
     * Stops all image work permanently: shutdown makes requestBitmap answer null and stops
     * downloadImage's loop, and the executor cannot be restarted afterwards.
     */
    public final void cancelAll() {
        this.shutdown = true;
        // A snapshot is taken before clearing, so the loop below does not walk the map it just
        // emptied.
        List trackers = ListUtils.toList(this.pendingLoads.values());
        this.pendingLoads.clear();

        for (Object obj : trackers) {
            TaskTracker tracker = (TaskTracker) obj;

            for (Object former : ListUtils.toList(tracker.pendingTasks)) {
                ((ListenerRequestHolder) former).clear();
            }
            tracker.pendingTasks.clear();

            // getAndSet hands the connection to this method alone; downloadImage's finally then
            // sees the slot already cleared.
            HttpURLConnection activeConnection = (HttpURLConnection) tracker.cancelRef.getAndSet(null);
            if (activeConnection != null) {
                Runnable disconnectTask = new ConnectionDisconnector(this,
                activeConnection,
                (byte) 2);
                // The disconnect runs on the network executor rather than on the calling thread.
                this.networkExecutor.execute(disconnectTask);
            }

            FutureTask activeTask = tracker.pendingTask;
            if (activeTask != null) {
                // cancel(true) interrupts a running load, and remove drops it if it is still
                // queued.
                activeTask.cancel(true); // Прервать выполнение
                this.imageExecutor.remove(activeTask); // Убрать из пула
            }
        }

        this.mainHandler.removeCallbacksAndMessages(null);
        // Dropping every callback posted to the main handler keeps results from reaching listeners
        // after the cancel.
        this.imageExecutor.shutdownNow();
        this.bitmapCache.evictAll();
    }

    /**
     * Downloads url into the disk cache under key and returns the cached file, or null when the
     * download is refused, cancelled or fails. Timeout, connection and DNS failures put the
     * current host into backoff and return null; any other IOException propagates.
     */
    public final File downloadImage(String url, String key, AtomicReference activeConnection) throws IOException {
        URL currentUrl = new URL(url);
        int redirections = 0;

        // At most four requests are made, so three redirects are followed, and a fourth redirect
        // ends with null; an interrupt or shutdown also ends the loop.
        while (redirections < 4 && !Thread.currentThread().isInterrupted() && !this.shutdown) {
            int responseCode;
            URLConnection connection = currentUrl.openConnection();
            connection.getClass();

            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setConnectTimeout(3000);
            httpConnection.setReadTimeout(5000);
            // Redirects are followed by hand so that each Location passes isAllowedUrl before it
            // is requested.
            httpConnection.setInstanceFollowRedirects(false);

            // The connection is published before the blocking getResponseCode, so cancelAll can
            // disconnect it mid-request.
            activeConnection.set(httpConnection);

            try {
                responseCode = httpConnection.getResponseCode();
                String host = currentUrl.getHost();
                if (host == null) {
                    host = "";
                }

                Set redirectCodes = CollectionUtils.setOf(new Integer[]{301, 302, 303, 307, 308});
                if (redirectCodes.contains(Integer.valueOf(responseCode))) {
                    // Обработка редиректа
                    String location = httpConnection.getHeaderField("Location");
                    if (location == null) {
                        return null;
                    }

                    // A relative Location is resolved against the current URL, so a value like
                    // "/img/a.jpg" stays on the same host.
                    currentUrl = new URL(currentUrl, location);
                    String next = currentUrl.toString();
                    next.getClass(); // Null check
                    if (!WatchNextUtils.isSafeHttpsUrl(next)) {
                        return null;
                    }

                } else if (responseCode == 404 || responseCode == 410) {
                    // Заносим в бэклист
                    ConcurrentHashMap backoffMap = Config.urlBackoff;
                    if (backoffMap.size() >= 512) {
                        backoffMap.clear();
                    }
                    // The original url is recorded, not the redirect target, because that is the
                    // URL callers ask for.
                    backoffMap.put(url, SystemClock.elapsedRealtime() + 300000L);
                    return null;

                } else {
                    long contentLength = httpConnection.getContentLengthLong();
                    // Anything but 200 is refused, as is a declared length over 5 MiB; an unknown
                    // length (-1) passes here and is bounded by the 5 MiB limit given to
                    // putStream.
                    if (responseCode != 200 || contentLength > 5242880L) {
                        return null;
                    }

                    if (host.length() > 0) {
                        // A success lifts any backoff on the host that served the final response.
                        Config.hostBackoff.remove(host);
                    }

                    // Скачиваем файл и сохраняем в DiskLruCache
                    InputStream inputStream = httpConnection.getInputStream();
                    File file;

                    try {
                        MonitoredStream monitoredStream = new MonitoredStream(inputStream,
                        this);

                        JpegEndChecker imageValidator = new JpegEndChecker(contentLength,
                        this);

                        // The stream is passed through MonitoredStream and checked by
                        // JpegEndChecker against the declared length; both receive this instance.
                        file = this.diskCache.putStream(key,
                        monitoredStream,
                        5242880L,
                        imageValidator);

                    } catch (Throwable th) {
                        CloseableUtils.closeFinally(inputStream, th);
                        throw th;
                    }
                    // On success the stream is closed here; on a throw it is closed before
                    // rethrowing with the original Throwable.
                    CloseableUtils.closeFinally(inputStream, null);
                    return file;
                }

            } catch (SocketTimeoutException e) {
                // Таймаут -> бэклист
                Config.recordFailedHost(currentUrl.getHost());
                return null;
            } catch (ConnectException e) {
                // Хост недоступен -> бэклист
                Config.recordFailedHost(currentUrl.getHost());
                return null;
            } catch (UnknownHostException e) {
                // Ошибка DNS -> бэклист
                Config.recordFailedHost(currentUrl.getHost());
                return null;
            } finally {
                // The slot is cleared only if it still holds this connection; if cancelAll has
                // already taken it, the slot is left alone.
                while (!activeConnection.compareAndSet(httpConnection, null) && activeConnection.get() == httpConnection) {
                }
                httpConnection.disconnect();
            }

            redirections++;
        }

        return null;
    }

    /**
     * Builds the Intent that opens an item: a VIEW on a validated deep link when one is available,
     * otherwise a SEARCH for the title. It returns null for items from packages not in the list,
     * items without a title, or when no candidate is launchable; any exception also gives null.
     */
    public final Intent buildLaunchIntent(ReeloItem item) {
        item.getClass();
        try {
            List validPackages = Config.candidatePackages;

            if (!validPackages.contains(item.publisher) || TextUtils2.isEmpty(item.title)) {
                return null;
            }

            String targetPkg;
            // The item's own package is used if launchable; otherwise the first launchable
            // candidate is used instead.
            Intent let = getLaunchIntent(item.publisher);
            if (let != null) {
                targetPkg = item.publisher;
            } else {
                Iterator iterator = Config.candidatePackages.iterator();
                String activePackage = null;
                while (iterator.hasNext()) {
                    String pkg = (String) iterator.next();
                    if ((Intent) getLaunchIntent(pkg) != null) {
                        activePackage = pkg;
                        break;
                    }
                }
                targetPkg = activePackage;
            }

            if (targetPkg == null) {
                return null;
            }

            // When the item's own URI is not usable, the link that mergeChannelData stored for the
            // normalized title is tried.
            String validIntentUri = null;
            if (ByteKey.isPresent(item.intentUri)) {
                validIntentUri = item.intentUri;
            } else {
                Pair2 channelPair = (Pair2) this.channelLinks.get(LyricsFetcher.normalizeKey(item.title));
                if (channelPair != null) {
                    validIntentUri = (String) channelPair.first;
                }
            }

            if (validIntentUri != null) {
                // A flag value of 1 is Intent.URI_INTENT_SCHEME. The link must use the expected
                // scheme, one of deepLinkHosts, and exactly one path segment; for example, a host
                // of "watch" with path "/123" passes.
                Uri deepLink = Intent.parseUri(validIntentUri, 1).getData();
                if ((deepLink != null && StringUtils.equals(deepLink.getScheme(),
                "reelo") && ListUtils.contains(Config.deepLinkHosts,
                deepLink.getHost())) && deepLink.getPathSegments().size() == 1) {
                    // Если это прямая ссылка (deep link), возвращаем готовый Intent
                    return new Intent("android.intent.action.VIEW",
                    deepLink).setPackage(targetPkg).addFlags(872415232);
                }
            }

            // The search fallback still requires the item's own URI to be a valid deep link;
            // otherwise the result is null.
            Uri fallbackUri = Intent.parseUri(item.intentUri, 1).getData();

            if (fallbackUri == null || !StringUtils.equals(fallbackUri.getScheme(),
            "reelo") || !ListUtils.contains(Config.deepLinkHosts,
            fallbackUri.getHost()) || fallbackUri.getPathSegments().size() != 1) {
                return null;
            }

            Intent launchIntent = getLaunchIntent(targetPkg);
            ComponentName component = launchIntent == null ? null : launchIntent.getComponent();

            // The search is sent to the launch component when one is resolved, and to the package
            // otherwise.
            Intent searchIntent = new Intent("android.intent.action.SEARCH");
            if (component != null) {
                searchIntent.setComponent(component);
            } else {
                searchIntent.setPackage(targetPkg);
            }

            String title = item.title;
            String trimmedTitle = TextUtils2.trim(title).toString();
            // The query is the trimmed title capped at 160 characters.
            String safeTitle = TextUtils2.truncate(160, trimmedTitle);

            Intent queryIntent = searchIntent.putExtra("query", safeTitle);
            queryIntent.addFlags(872415232);

            return queryIntent;
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Prefers the TV (leanback) launch intent and falls back to the regular one; null means the
     * package has neither, and a null packageName throws.
     */
    public final Intent getLaunchIntent(String packageName) {
        packageName.getClass();
        Intent tvIntent = this.context.getPackageManager().getLeanbackLaunchIntentForPackage(
        packageName);
        return tvIntent == null ? this.context.getPackageManager().getLaunchIntentForPackage(
        packageName) : tvIntent;
    }

    /**
     * Loads channel state for callback, starting the load along two paths.
     */
    public final void loadChannels(LauncherCallback callback) {
        boolean hasPermission = this.context.checkSelfPermission(
        "android.permission.READ_TV_LISTINGS") == PackageManager.PERMISSION_GRANTED;

        // The two paths receive the same lock and holder, which is the pair loadChannelsOnce takes
        // to compute the state only once.
        Object lock = new Object();
        Holder holder = new Holder(0);

        DeferredPostRunnable delayedRunnable = new DeferredPostRunnable(this,
        lock,
        holder,
        hasPermission,
        callback,
        (byte) 0);

        // The first path runs on the shared network executor.
        this.networkExecutor.execute(delayedRunnable);

        Handler mainHandler = HubCache.mainHandler;
        ChannelLoadCallback loader = new ChannelLoadCallback(this,
        lock,
        holder,
        hasPermission,
        callback);

        // The second path runs through HubCache.refresh with the same lock, holder and
        // permission flag.
        HubCache.refresh(this.context, loader, 2);
    }

    /**
     * Delivers a bitmap for url to callback, either at once from memory or later from a shared
     * load; the returned holder belongs to this one request. callback may be called before this
     * method returns.
     */
    public final ListenerRequestHolder requestBitmap(String url, ResultCallback2 callback, boolean isBackground) {
        ListenerRequestHolder listener = new ListenerRequestHolder();
        listener.listener = callback;

        // Background and foreground requests for one URL use different keys, because they expand
        // to different image sizes and must not share a cached bitmap.
        String requestKey = isBackground ? Strings.concat("bg:", url) : url;

        // After shutdown, or for a URL that fails isAllowedUrl, the caller gets null at once.
        if (!this.shutdown && WatchNextUtils.isSafeHttpsUrl(url)) {
            Bitmap cachedBitmap = (Bitmap) this.bitmapCache.get(requestKey);

            // On a memory hit the result is delivered synchronously and the listener is detached,
            // since nothing is pending.
            if (cachedBitmap != null) {
                callback.onResult(cachedBitmap);
                listener.listener = null;
                return listener;
            }

            // Every request for the same key joins one tracker, so concurrent requests share a
            // single download.
            TaskTracker tracker = (TaskTracker) this.pendingLoads.get(requestKey);
            if (tracker == null) {
                tracker = new TaskTracker(15);
                this.pendingLoads.put(requestKey, tracker);
            }

            tracker.enabled = false;
            tracker.pendingTasks.add(listener);

            listener.request = new SwitchTask(tracker,
            listener,
            this,
            requestKey,
            (byte) 2);

            FutureTask activeTask = tracker.pendingTask;

            // A new load starts only when the tracker has no task; if the executor refuses it,
            // this request fails at once with null.
            if (activeTask == null && !submitLoad(requestKey, url, isBackground, tracker)) {
                // Если не удалось запустить новую загрузку
                listener.clear();
                callback.onResult(null); // Возвращаем ошибку
            }

            return listener;
        } else {
            callback.onResult(null);
            listener.listener = null;
            return listener;
        }
    }

    /**
     * Merges CloudData into state: it builds title-to-link maps from the state's items, keeps only
     * verified cloud items, then deduplicates the union, cloud items first, and backfills ratings.
     */
    public final ReeloState mergeChannelData(ReeloState state, CloudData cloud) {
        HashMap titleMap = new HashMap();
        HashMap packageMap = new HashMap();

        for (Object obj : state.items) {
            ReeloItem item = (ReeloItem) obj;
            // Only items with a usable URI and a non-empty normalized title can supply links.
            if (!ByteKey.isPresent(item.intentUri)) {
                continue;
            }

            String normalizedKey = LyricsFetcher.normalizeKey(item.title);
            if (normalizedKey.length() == 0) {
                continue;
            }

            String section = item.section;
            String pairKey = section +
                             "|" +
                             normalizedKey;

            Pair2 pair = new Pair2(item.intentUri, item.publisher);

            Pair2 existingTitlePair = (Pair2) titleMap.get(pairKey);

            boolean isDiscoverLink = StringUtilsKt.startsWith(item.intentUri, "reelo://discover/", false);
            boolean shouldUpdateTitle;

            // A link is replaced only when the new one is a "discover" link and the stored one is
            // not; otherwise the first link seen is kept.
            if (existingTitlePair == null) {
                shouldUpdateTitle = true;
            } else {
                shouldUpdateTitle = isDiscoverLink && !StringUtilsKt.startsWith((String) existingTitlePair.first, "reelo://discover/", false);
            }

            if (shouldUpdateTitle) {
                titleMap.put(pairKey, pair);
            }

            Pair2 existingPackagePair = (Pair2) packageMap.get(normalizedKey);

            boolean shouldUpdatePackage = true;
            if (existingPackagePair != null) {
                shouldUpdatePackage = isDiscoverLink && !StringUtilsKt.startsWith((String) existingPackagePair.first, "reelo://discover/", false);
            }

            if (shouldUpdatePackage) {
                packageMap.put(normalizedKey, pair);
            }
        }

        // The title-only map is published even when the method later returns state unchanged.
        this.channelLinks = packageMap;

        List cloudList = cloud.continueWatching;
        List mergedList = cloud.newEpisodes;
        CloudData cloudDataCopy = cloud;

        // The cloud lists are joined in a fixed order (leading, new episodes, middle, trailing),
        // and that order decides which duplicate survives.
        ArrayList cloudItems = ListUtils.plus(
            ListUtils.plus(
                ListUtils.plus(cloudList, mergedList),
                cloudDataCopy.bookmarks),
            cloudDataCopy.newReleases);

        ArrayList verifiedItems = new ArrayList();
        Iterator verifyIterator = cloudItems.iterator();

        while (verifyIterator.hasNext()) {
            ReeloItem item = (ReeloItem) verifyIterator.next();

            boolean isEmpty = TextUtils2.isEmpty(item.title);
            boolean isAllowedPublisher = false;
            if (!isEmpty) {
                List packages = Config.candidatePackages;
                Object publisher = item.publisher;
                isAllowedPublisher = packages.contains(publisher);
            }

            if (isAllowedPublisher) {
                String targetUri = item.intentUri;
                boolean isVerified;

                // A cloud item is kept only if its title is non-empty, its package is a candidate,
                // and its URI parses to a deep link that buildLaunchIntent would accept; a parse
                // failure rejects it.
                try {
                    Uri data = Intent.parseUri(targetUri,
                    1).getData();
                    isVerified = data != null && StringUtils.equals(
                    data.getScheme(),
                    "reelo") && ListUtils.contains(Config.deepLinkHosts,
                    data.getHost()) && data.getPathSegments().size() == 1;
                } catch (Throwable e) {
                    isVerified = false;
                }

                if (isVerified) {
                    verifiedItems.add(item);
                }
            }
        }

        // Nothing usable came from the cloud, so the state is returned unchanged.
        if (verifiedItems.isEmpty()) {
            return state;
        }

        // Cloud items are scanned first, so a cloud rating wins over a local one for the same
        // hubId or URI.
        HashMap existingRatings = new HashMap();
        HashMap hubLinks = new HashMap();
        Iterable allItems = ListUtils.plus(verifiedItems, state.items);

        Iterator ratingIterator = allItems.iterator();
        while (ratingIterator.hasNext()) {
            ReeloItem item = (ReeloItem) ratingIterator.next();

            if (!TextUtils2.isEmpty(item.rating)) {
                if (!TextUtils2.isEmpty(item.hubId)) {
                    existingRatings.putIfAbsent(item.hubId, item.rating);
                }
                hubLinks.putIfAbsent(item.intentUri, item);
            }
        }

        ArrayList finalList = new ArrayList(state.items.size() + verifiedItems.size());
        HashMap channelKeys = new HashMap();

        // Cloud items go first, so they win over local duplicates in addDedupedProgram.
        Iterable unionItems = ListUtils.plus(verifiedItems, state.items);
        Iterator unionIterator = unionItems.iterator();

        while (unionIterator.hasNext()) {
            Object obj = unionIterator.next();
            Config.addDedupedProgram(titleMap,
            packageMap,
            channelKeys,
            finalList,
            existingRatings,
            hubLinks,
            (ReeloItem) obj);
        }

        Object resolvedSource = state.source;
        Object packageIterator = state.source;

        // Without a source package, the first launchable candidate is used, and the fixed package
        // id when none is launchable.
        if (packageIterator == null) {
            List candidates = Config.candidatePackages;
            Iterator candidateIterator = candidates.iterator();
            String firstAvailable = null;

            while (candidateIterator.hasNext()) {
                String pkg = (String) candidateIterator.next();
                if ((Intent) getLaunchIntent(pkg) != null) {
                    firstAvailable = pkg;
                    break;
                }
            }

            resolvedSource = firstAvailable;

            if (resolvedSource == null) {
                resolvedSource = "ru.reelo.androidtv";
            }
        }

        // The merged state has a new-episodes row if the local state had one or the cloud supplied
        // new-episode items.
        boolean hasNewEpisodes = state.newEpisodesChannel || !cloud.newEpisodes.isEmpty();

        return new ReeloState(finalList, false, hasNewEpisodes, (String) resolvedSource, true);
    }

    /**
     * Queries the TV provider table named by type for packageName and passes the wrapped cursor to
     * callback; the cursor is closed once callback returns, so callback must not keep it.
     */
    public final void queryProvider(String packageName, String type, String[] projection, boolean throwIfError, ResultCallback2 callback) throws IOException {
        Uri contentUri = Uri.parse("content://android.media.tv/" + type).buildUpon().appendQueryParameter(
        "package",
        packageName).build();

        ContentResolver resolver = this.context.getContentResolver();

        // A null cursor throws only when throwIfError is set; otherwise the method returns without
        // calling callback.
        Cursor cursor = resolver.query(contentUri, projection, null, null, null);
        Cursor rawCursor = cursor;

        if (cursor == null) {
            if (throwIfError) {
                throw new IllegalStateException(("Null cursor for " + type).toString());
            }
            return;
        }

        try {
            String packageColumn = "package_name";
            int columnIndex = rawCursor.getColumnIndexOrThrow(packageColumn);

            // getColumnIndexOrThrow throws if the provider lacks package_name; the cursor is
            // closed before the exception propagates.
            FilteredCursor filteredCursor = new FilteredCursor((Cursor) rawCursor,
            columnIndex,
            packageName);
            callback.onResult(filteredCursor);
        } catch (Throwable th) {
            CloseableUtils.closeFinally(rawCursor, th);
            throw th;
        }
        rawCursor.close();
    }

    /**
     * Returns the first launchable candidate's state with any items; when none has items, a
     * fallback state is chosen. A trace section spans the whole query.
     */
    public final ReeloState queryAllChannels() {
        Trace.beginSection("ReTV.queryChannels");
        try {
            Iterable packageList = Config.candidatePackages;
            ArrayList launchablePackages = new ArrayList();

            for (Object pkg : packageList) {
                if ((Intent) getLaunchIntent((String) pkg) != null) {
                    launchablePackages.add(pkg);
                }
            }

            // The starting fallback carries no items and the first launchable package, or null
            // when none is installed.
            ReeloState initialState = new ReeloState(null,
            false,
            (String) ListUtils.firstOrNull(launchablePackages),
            7);

            Iterator packageIterator = launchablePackages.iterator();
            while (packageIterator.hasNext()) {
                Object currentPkgObj = packageIterator.next();
                String currentPkg = (String) currentPkgObj;
                Object rawState;

                try {
                    rawState = queryChannelsForPackage(currentPkg);
                } catch (Throwable th) {
                    rawState = new Failure(th);
                }

                // A failed query is replaced by an empty error state for that package, so the loop
                // goes on to the next candidate.
                boolean errorOccurred = Result2.exceptionOrNull(rawState) != null;
                if (errorOccurred) {
                    rawState = new ReeloState(null, false, currentPkg, 5);
                }

                ReeloState currentState = (ReeloState) rawState;

                // The first package with any items wins outright.
                if (!currentState.items.isEmpty()) {
                    return currentState;
                }

                Object finalPkg = ListUtils.lastOrNull(launchablePackages);
                boolean isFinal = StringUtils.equals(currentPkg, (String) finalPkg);

                // Among empty states, one replaces the fallback when it is the last package, or
                // when it has no error and either the current fallback has one or it offers a
                // new-episodes channel.
                boolean isFallbackCandidate = !currentState.error && (initialState.error || currentState.newEpisodesChannel);

                if (!isFinal && !isFallbackCandidate) {
                    continue;
                }

                initialState = currentState;
            }

            return initialState;
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Builds the state for one package: up to 12 watch-next items enriched from matching preview
     * programs, followed by the remaining preview programs, grouped by section with at most 12 per
     * section.
     */
    public final ReeloState queryChannelsForPackage(String packageName) throws IOException {
        LinkedHashMap allFetchedChannels = new LinkedHashMap();
        String channelSelection = "channel";
        String channelColID = "_id";
        String channelColPkg = "package_name";
        String channelColName = "display_name";
        String channelColProvider = "internal_provider_id";
        String[] selectedChannelCols = new String[]{
        channelColID, channelColPkg, channelColName, channelColProvider
        };

        // The channel query throws on a null cursor, while the watch-next query below does not, so
        // a missing channel table fails the whole package.
        ChannelNameCollector collector = new ChannelNameCollector(this, allFetchedChannels);
        queryProvider(packageName, channelSelection, selectedChannelCols, true, collector);

        String programSelection = "watch_next_program";
        String progColPkg = "package_name";
        String progColTitle = "title";
        String progColIntent = "intent_uri";
        String progColPoster = "poster_art_uri";
        String progColPosterAspect = "poster_art_aspect_ratio";
        String progColThumb = "thumbnail_uri";
        String progColThumbAspect = "thumbnail_aspect_ratio";
        String progColDesc = "short_description";
        String progColPos = "last_playback_position_millis";
        String progColDur = "duration_millis";
        String progColSeriesNum = "season_display_number";
        String progColEpisodeNum = "episode_display_number";
        String progColEpisodeTitle = "episode_title";
        String progColReleaseDate = "release_date";
        String progColRating = "review_rating";
        String progColGenre = "genre";
        String progColType = "browsable";
        String progColLatestUtc = "last_engagement_time_utc_millis";

        String[] baseProgColumns = new String[]{
        progColPkg, progColTitle, progColIntent, progColPoster, progColPosterAspect, progColThumb, progColThumbAspect, progColDesc, progColPos, progColDur, progColSeriesNum, progColEpisodeNum, progColEpisodeTitle, progColReleaseDate, progColRating, progColGenre, progColType
        };

        ArrayList allRawPrograms = new ArrayList();

        // Watch-next rows request the 17 base columns plus last_engagement_time_utc_millis, which
        // is the 18th slot.
        String[] watchNextColumns = Arrays.copyOf(baseProgColumns, 18);
        watchNextColumns[17] = progColLatestUtc;

        queryProvider(packageName,
        programSelection,
        watchNextColumns,
        false,
        new ActionLambda(this, packageName, allRawPrograms, (byte) 5));

        SortComparator2 comparator = new SortComparator2((byte) 7);
        // The collector stores (sort key, item) pairs; after sorting, only the items are kept.
        List sortedRawPrograms = ListUtils.sortedWith(allRawPrograms, comparator);

        ArrayList plainItems = new ArrayList(
            CollectionUtils2.collectionSizeOrDefault(sortedRawPrograms));
        Iterator firstLoop = sortedRawPrograms.iterator();
        while (firstLoop.hasNext()) {
            Object obj = firstLoop.next();
            Pair2 pair = (Pair2) obj;
            plainItems.add((ReeloItem) pair.second);
        }

        HashSet seenIntents = new HashSet();
        ArrayList deduplicatedItems = new ArrayList();
        Iterator dedupIterator = plainItems.iterator();

        while (dedupIterator.hasNext()) {
            Object item = dedupIterator.next();
            String uri = ((ReeloItem) item).intentUri;
            if (seenIntents.add(uri)) {
                deduplicatedItems.add(item);
            }
        }

        // Items are deduplicated by intent URI, keeping the first in sorted order, then capped at
        // 12.
        Iterable top12Programs = ListUtils.take(deduplicatedItems, 12);
        // The list is reused to collect preview programs, so it has to be emptied first.
        allRawPrograms.clear();

        // Preview programs are read only when the package has channels, and their rows add
        // channel_id and weight to the base columns.
        if (!allFetchedChannels.isEmpty()) {
            String previewSelection = "preview_program";
            String previewColChannelId = "channel_id";
            String previewColWeight = "weight";
            String[] previewColumns = new String[]{previewColChannelId, previewColWeight};

            String[] previewFinalCols = new String[baseProgColumns.length +
                                                         previewColumns.length];
            System.arraycopy(baseProgColumns, 0, previewFinalCols, 0, baseProgColumns.length);
            System.arraycopy(previewColumns,
            0,
            previewFinalCols,
            baseProgColumns.length,
            previewColumns.length);

            ProfileDeleteAction previewCollector = new ProfileDeleteAction(allFetchedChannels,
            this,
            packageName,
            allRawPrograms,
            (byte) 1);

            queryProvider(packageName, previewSelection, previewFinalCols, true, previewCollector);
        }

        SortComparator2 previewComparator = new SortComparator2((byte) 8);
        List sortedPreviewPrograms = ListUtils.sortedWith(allRawPrograms, previewComparator);

        ArrayList allPreviewItems = new ArrayList(
            CollectionUtils2.collectionSizeOrDefault(sortedPreviewPrograms));
        Iterator previewParseIterator = sortedPreviewPrograms.iterator();
        while (previewParseIterator.hasNext()) {
            Object obj = previewParseIterator.next();
            Pair2 pair = (Pair2) obj;
            allPreviewItems.add((ReeloItem) pair.second);
        }

        ArrayList top12Keys = new ArrayList(
            CollectionUtils2.collectionSizeOrDefault(top12Programs));
        Iterator keyGenerator = top12Programs.iterator();
        while (keyGenerator.hasNext()) {
            Object obj = keyGenerator.next();
            Pair2 key = Config.toChannelKey((ReeloItem) obj);
            top12Keys.add(key);
        }
        Set top12KeysSet = ListUtils.toSet(top12Keys);

        // Preview items in this section are grouped by channel key, so each watch-next item can
        // find its counterparts.
        ArrayList bucketList = new ArrayList();
        for (Object obj : allPreviewItems) {
            ReeloItem item = (ReeloItem) obj;
            if (StringUtils.equals(item.section,
            "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440")) {
                bucketList.add(obj);
            }
        }

        LinkedHashMap layoutBuckets = new LinkedHashMap();
        Iterator layoutIterator = bucketList.iterator();
        while (layoutIterator.hasNext()) {
            Object obj = layoutIterator.next();
            ReeloItem item = (ReeloItem) obj;
            Pair2 key = Config.toChannelKey(item);

            Object bucketContents = layoutBuckets.get(key);
            if (bucketContents == null) {
                bucketContents = new ArrayList();
                layoutBuckets.put(key, bucketContents);
            }
            List bucketList2 = (List) bucketContents;
            bucketList2.add(obj);
        }

        ArrayList discoverItems = new ArrayList();
        Iterator discoverFilter = allPreviewItems.iterator();
        while (discoverFilter.hasNext()) {
            Object obj = discoverFilter.next();
            ReeloItem item = (ReeloItem) obj;
            if (StringUtilsKt.startsWith(item.intentUri, "reelo://discover/", false)) {
                discoverItems.add(obj);
            }
        }

        // The lookup map gets a capacity of at least 16, sized from the count of discover items.
        int bufferSize = CollectionUtils2.collectionSizeOrDefault(discoverItems);
        int capacity11 = MathUtils.mapCapacity(bufferSize);
        int capacity16 = capacity11 < 16 ? 16 : capacity11;
        LinkedHashMap discoverLookup = new LinkedHashMap(capacity16);

        Iterator gatherIterator = discoverItems.iterator();
        while (gatherIterator.hasNext()) {
            Object obj = gatherIterator.next();
            ReeloItem item = (ReeloItem) obj;
            String title = item.title;
            String successfulKey = LyricsFetcher.normalizeKey(title);
            // Later discover items with the same normalized title overwrite earlier ones.
            discoverLookup.put(successfulKey, obj);
        }

        ArrayList finalItems = new ArrayList(
            CollectionUtils2.collectionSizeOrDefault(top12Programs));
        Iterator formatIterator = top12Programs.iterator();

        while (formatIterator.hasNext()) {
            Object obj = formatIterator.next();
            ReeloItem item = (ReeloItem) obj;
            Pair2 key = Config.toChannelKey(item);
            String year = item.year;
            String uri = item.intentUri;
            String resolvedIntentUri = uri;

            // A watch-next item with no matching bucket gets an empty candidate list.
            List candidates = (List) layoutBuckets.get(key);
            if (candidates == null) {
                candidates = EmptyList.INSTANCE;
            }

            Object exactMatch = null;
            Iterator findIterator = ((List) candidates).iterator();
            while (findIterator.hasNext()) {
                Object candidatePreview = findIterator.next();
                if (StringUtils.equals(((ReeloItem) candidatePreview).intentUri, uri)) {
                    exactMatch = candidatePreview;
                    break;
                }
            }

            ReeloItem exactMatchItem = (ReeloItem) exactMatch;
            Object selectedPreviewMatch = exactMatchItem;

            // Without a preview sharing the exact URI, the first candidate with a discover link is
            // chosen, and failing that ListUtils.elementOrNull of the list.
            if (selectedPreviewMatch == null) {
                selectedPreviewMatch = null;
                Iterator discoverIterator = ((List) candidates).iterator();

                while (discoverIterator.hasNext()) {
                    Object candidatePreview = discoverIterator.next();
                    if (StringUtilsKt.startsWith(((ReeloItem) candidatePreview).intentUri,
                    "reelo://discover/",
                    false)) {
                        selectedPreviewMatch = candidatePreview;
                        break;
                    }
                }

                if (selectedPreviewMatch == null) {
                    selectedPreviewMatch = ListUtils.elementOrNull((List) candidates);
                }
            }

            ReeloItem selectedPreview = (ReeloItem) selectedPreviewMatch;
            String finalUri = null;

            // Only a discover link from the chosen preview replaces the URI; an exact match with a
            // non-discover URI falls through to the lookup by title.
            if (selectedPreview != null) {
                String previewUri = selectedPreview.intentUri;
                if (previewUri != null && StringUtilsKt.startsWith(previewUri,
                "reelo://discover/",
                false)) {
                    finalUri = previewUri;
                }
            }

            // Without a discover link from the preview, fall back to a discover item with the same title
            if (finalUri == null) {
                String normalizedName = LyricsFetcher.normalizeKey(item.title);
                Object spacedMatch = discoverLookup.get(normalizedName);
                finalUri = spacedMatch == null ? resolvedIntentUri : ((ReeloItem) spacedMatch).intentUri;
            }

            // Artwork is copied only when the item has no images and the preview has some; the
            // resolved URI goes in with it, and otherwise the URI is copied alone when it changed.
            boolean imagesEmpty = item.getArtworkUrls().isEmpty();
            if (imagesEmpty && selectedPreview != null && !selectedPreview.getArtworkUrls().isEmpty()) {
                String previewArt = selectedPreview.artwork;
                String previewThumb = selectedPreview.thumbnail;

                item = ReeloItem.copy(item,
                finalUri,
                previewArt,
                selectedPreview.aspect,
                null,
                previewThumb,
                null,
                null,
                129907);

            } else if (!StringUtils.equals(finalUri, resolvedIntentUri)) {
                item = ReeloItem.copy(item, finalUri, null, 0, null, null, null, null, 131067);
            }

            boolean ratingEmpty = TextUtils2.isEmpty(item.rating);
            // The preview's rating is borrowed unless both items have a year and the years differ;
            // an empty year on either side is accepted.
            if (ratingEmpty && selectedPreview != null) {
                String previewRating = selectedPreview.rating;
                boolean yearMatches = true;
                if (!TextUtils2.isEmpty(selectedPreview.year)) {
                    boolean emptyYear = TextUtils2.isEmpty(year);
                    if (!emptyYear) {
                        emptyYear = StringUtils.equals(year, selectedPreview.year);
                    }
                    yearMatches = emptyYear;
                }

                if (!TextUtils2.isEmpty(previewRating) && yearMatches) {
                    String newRating = selectedPreview.rating;

                    item = ReeloItem.copy(item, null, null, 0, null, null, newRating, null, 126975);
                }
            }

            finalItems.add(item);
        }

        // Previews in this section whose channel key is already among the top watch-next items are
        // dropped, since the enriched watch-next item stands in for them.
        ArrayList leftoverPreviewItems = new ArrayList();
        boolean skipped;
        Iterator leftoverIterator = allPreviewItems.iterator();

        while (leftoverIterator.hasNext()) {
            Object obj = leftoverIterator.next();
            ReeloItem item = (ReeloItem) obj;

            boolean matchedSection = StringUtils.equals(item.section,
            "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440");

            if (matchedSection) {
                Pair2 key = toChannelKey(item);
                skipped = top12KeysSet.contains(key);
            } else {
                skipped = false;
            }

            if (!skipped) {
                leftoverPreviewItems.add(obj);
            }
        }

        // Enriched watch-next items come before leftover previews, so they win duplicates and hold
        // the first slots in their section; sections keep the order in which they first appear.
        Iterable combinedItems = ListUtils.plus(finalItems, leftoverPreviewItems);
        LinkedHashMap groupedBySection = new LinkedHashMap();

        Iterator groupIterator = combinedItems.iterator();
        while (groupIterator.hasNext()) {
            Object obj = groupIterator.next();
            ReeloItem item = (ReeloItem) obj;
            String section = item.section;

            Object listForSection = groupedBySection.get(section);
            if (listForSection == null) {
                listForSection = new ArrayList();
                groupedBySection.put(section, listForSection);
            }
            List listForSectionList = (List) listForSection;
            listForSectionList.add(obj);
        }

        Iterable rawSectionLists = groupedBySection.values();
        ArrayList dedupedSectionLists = new ArrayList();
        Iterator sectionIterator = rawSectionLists.iterator();

        while (sectionIterator.hasNext()) {
            Object listObj = sectionIterator.next();
            Iterable currentList = (List) listObj;

            HashSet sectionSeenIntents = new HashSet();
            ArrayList currentDedupedList = new ArrayList();
            Iterator currentListIterator = currentList.iterator();

            while (currentListIterator.hasNext()) {
                Object item = currentListIterator.next();
                String intent = ((ReeloItem) item).intentUri;
                if (sectionSeenIntents.add(intent)) {
                    currentDedupedList.add(item);
                }
            }

            // After per-section deduplication by intent URI, each section keeps at most 12 items
            // and is appended to one flat list.
            Iterable cappedList = ListUtils.take(currentDedupedList, 12);
            CollectionHelpers.addAllTo(cappedList, dedupedSectionLists);
        }

        // The flag is set when any channel value collected above equals this section name.
        boolean hasNewEpisodes = allFetchedChannels.values().contains(
        "\u041d\u043e\u0432\u044b\u0435 \u0441\u0435\u0440\u0438\u0438");

        return new ReeloState(dedupedSectionLists, hasNewEpisodes, packageName, 2);
    }

    /**
     * Starts the load for key on the image executor and reports whether the executor accepted it.
     */
    public final boolean submitLoad(String key, String resource, boolean isBackground, TaskTracker tracker) {
        // The task is stored on the tracker before execute, so requests that arrive meanwhile see
        // a pending task and do not start a second load.
        FutureTask activeTask = tracker.pendingTask = new FutureTask(
            new PairedArrayList(this, key, resource, isBackground, tracker));

        try {
            this.imageExecutor.execute(activeTask);
            return true;
        } catch (RejectedExecutionException e) {
            // The map entry is removed only if it still holds this tracker, so a newer tracker
            // under the same key is left in place.
            LinkedHashMap pendingMap = this.pendingLoads;

            Object existingTracker = pendingMap.get(key);
            if (existingTracker == tracker) {
                pendingMap.remove(key);
            }

            tracker.pendingTask = null;
            return false;
        }
    }

    /**
     * Evicts only the in-memory bitmaps; files in the shared disk cache are kept.
     */
    public final void clearBitmapCache() {
        this.bitmapCache.evictAll();
    }
}
