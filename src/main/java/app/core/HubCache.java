/*
 * Process-wide cache of a cloud snapshot (profile and content card lists) and an avatar bitmap.
 * The snapshot is stored as a JSON file in the files directory, the avatar as an image in the
 * cache directory, and bookkeeping lives in the "reelo_hub" preferences. On the main thread,
 * getSnapshot and getAvatar never read from disk; they call refreshAsync and return empty results,
 * while other threads load synchronously. refresh checks activation, the token and a throttle,
 * then runs a LauncherTask on the IO executor; finishRefresh notifies listeners only if the
 * generation is unchanged. reset replaces generation under lock, so work started earlier sees a
 * different generation and drops its result.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.RedeskGuard;

public final class HubCache {

    /**
     * Null means not loaded yet. reset stores an empty CloudData instead of null, so later reads
     * return that without reloading from disk.
     */
    @Nullable
    public static volatile CloudData snapshot;

    @Nullable
    public static volatile Bitmap avatar;
    /**
     * True once a load attempt has finished, even when it produced no bitmap, so the file is not
     * decoded again.
     */
    public static volatile boolean avatarLoaded;

    @NotNull
    public static final Handler mainHandler;

    /**
     * Keeps refreshAsync from queuing a second background load while one is pending.
     */
    @NotNull
    public static final AtomicBoolean loading;

    /**
     * Holds ValueProvider callbacks. Copy-on-write allows notifyListeners to iterate while other
     * threads add or remove entries.
     */
    @NotNull
    public static final CopyOnWriteArrayList listeners;

    @NotNull
    public static final Object lock;

    // Replaced on reset so that work started before the reset is discarded.
    @NotNull
    public static volatile AudioSinkOwner generation;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
        loading = new AtomicBoolean(false);
        listeners = new CopyOnWriteArrayList<>();
        lock = new Object();
        generation = new AudioSinkOwner((byte) 21);
    }

    @Nullable
    public static Bitmap getAvatar(@NotNull Context context) {
        // Throws NullPointerException on a null context.
        context.getClass();
        if (!isProfileSyncEnabled(context)) {
            return null;
        }
        Bitmap cached = avatar;
        // A recycled bitmap cannot be drawn, so it is treated as missing and reloaded.
        if (cached != null && cached.isRecycled()) {
            cached = null;
        }
        if (cached != null) {
            return cached;
        }
        if (!avatarLoaded) {
            // Decoding must not block the main thread, so that path only schedules a background
            // load and returns null.
            if (StringUtils2.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                refreshAsync(context);
                return null;
            }
            // Taken before the slow decode, so a reset during decoding can be detected below.
            AudioSinkOwner gen = generation;
            File file = new File(context.getApplicationContext().getCacheDir(), "reelo-avatar.img");
            // Files shorter than 64 bytes are treated as absent, which matches the minimum that
            // downloadAvatar accepts.
            Bitmap decoded = (file.isFile() && file.length() >= 64) ? decodeSampledBitmap(file) : null;
            synchronized (lock) {
                // A reset or disabled sync during decoding discards the decoded bitmap.
                if (gen != generation || !isProfileSyncEnabled(context)) {
                    return null;
                }
                // Another thread may have finished first; its bitmap is kept and returned.
                if (!avatarLoaded) {
                    avatar = decoded;
                    avatarLoaded = true;
                }
                return avatar;
            }
        }
        // Reached when a load already ran and found nothing; no retry happens until avatarLoaded
        // is cleared.
        return null;
    }

    public static void reset(@NotNull Context context) {
        Context app = context.getApplicationContext();
        synchronized (lock) {
            // Replaced first, so any loader or fetch still running finds its captured generation
            // stale.
            generation = new AudioSinkOwner((byte) 21);
            snapshot = new CloudData();
            avatar = null;
            // Marked loaded so that getAvatar does not try to read the file deleted just below.
            avatarLoaded = true;
            // Each delete has its own try block so that one failure does not skip the remaining
            // cleanup.
            try {
                app.getClass();
                File avatarFile = new File(app.getApplicationContext().getCacheDir(), "reelo-avatar.img");
                avatarFile.delete();
            } catch (Throwable th) {
            }
            try {
                app.getClass();
                snapshotFile(app).delete();
            } catch (Throwable th2) {
            }
            try {
                new File(app.getFilesDir(), "reelo-hub-snapshot.json.tmp").delete();
            } catch (Throwable th3) {
            }
            app.getClass();
            SharedPreferences prefs = app.getApplicationContext().getSharedPreferences("reelo_hub", 0);
            prefs.edit().remove("raw_json").remove("checked_at").remove("avatar_digest").remove("seen_episodes").apply();
        }
        // DispatchTask4 is posted to the WatchNextUtils handler only when update reports true.
        if (WatchNextUtils.watchNextSync.applyUpdate(new ItemMapper((byte) 0))) {
            WatchNextUtils.mainHandler.post(new DispatchTask4((byte) 12));
        }
        // Posted after the lock is released, so the main thread never waits on lock for this work.
        mainHandler.post(new DispatchTask4((byte) 9));
    }

    @Nullable
    public static Bitmap decodeSampledBitmap(@NotNull File file) {
        Bitmap decodeFile;
        Object safe;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // Reads only the dimensions; no pixels are allocated.
            BitmapFactory.decodeFile(file.getPath(), bounds);
            // A file that is not a decodable image gives zero sizes and ends as null.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                decodeFile = null;
            } else {
                // Largest power-of-two sample that keeps both sides at least 160 px.
                int sample = 1;
                // For example, 1000x700: 500x350 passes, so sample becomes 2; 250x175 passes, so
                // it becomes 4; 125 is below 160, so the image decodes at 250x175.
                while (bounds.outWidth / (sample * 2) >= 160 && bounds.outHeight / (sample * 2) >= 160) {
                    sample *= 2;
                }
                String absolutePath = file.getPath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                decodeFile = BitmapFactory.decodeFile(absolutePath, options);
            }
            safe = decodeFile;
        } catch (Throwable th) {
            safe = StringUtils2.createFailure(th);
        }
        // Any exception during decoding returns null instead of propagating.
        return (Bitmap) (Result2.isFailure(safe) ? null : safe);
    }

    public static boolean downloadAvatar(@NotNull Context context, @NotNull String token, @NotNull String proof, @NotNull File file) {
        HttpURLConnection conn;
        try {
            URLConnection openConnection = new URL("https://acme.example/launcher/avatar").openConnection();
            openConnection.getClass();
            conn = (HttpURLConnection) openConnection;
            if (conn instanceof HttpsURLConnection) {
                // The socket factory must be installed before the connection is opened by
                // getResponseCode.
                RedeskGuard.applyPinnedSocketFactory((HttpsURLConnection) conn);
            }
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Authorization", "Bearer ".concat(token));
            conn.setRequestProperty("X-Redesk-Sig", proof);
            conn.setRequestProperty("X-Redesk-Device", RedeskGuard.getDeviceId(context));
            String str = Build.MODEL;
            if (str == null) {
                str = "";
            }
            // Build.MODEL is replaced by an empty string when it is null, so the header never
            // contains "null".
            conn.setRequestProperty("User-Agent", "AcmeAndroidTV Launcher/" + StringUtils.trim(str).toString());
            boolean ok = false;
            try {
                int code = conn.getResponseCode();
                if (code == 200) {
                    if (conn instanceof HttpsURLConnection) {
                        // Certificates are checked after the response arrives and before any of
                        // the body is written to the file.
                        RedeskGuard.INSTANCE.verifyServerCertificates((HttpsURLConnection) conn);
                    }
                    InputStream stream = conn.getInputStream();
                    try {
                        FileOutputStream output = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[16384];
                            int total = 0;
                            while (true) {
                                int read = stream.read(buffer);
                                if (read < 0) {
                                    // Reaching end of stream succeeds only when at least 64 bytes
                                    // arrived.
                                    ok = total >= 64;
                                    break;
                                }
                                // The total is updated before writing, so the chunk that crosses
                                // the limit is never written and ok stays false.
                                total += read;
                                // Images larger than 512 KiB are rejected.
                                if (total > 524288) {
                                    break;
                                }
                                output.write(buffer, 0, read);
                            }
                        } finally {
                            CloseableUtils.closeFinally(output, null);
                        }
                    } finally {
                        CloseableUtils.closeFinally(stream, null);
                    }
                }
            } finally {
                // Runs on every exit, including non-200 codes and read errors.
                conn.disconnect();
            }
            return ok;
        } catch (Throwable th) {
            // Any failure, including a certificate check that throws, is reported as false.
            return false;
        }
    }

    public static boolean isProfileSyncEnabled(@NotNull Context context) {
        context.getClass();
        // Defaults to true when the key has never been set.
        return context.getApplicationContext().getSharedPreferences("reelo_hub", 0).getBoolean("sync_profile", true);
    }

    public static void markEpisodeSeen(@NotNull Context context, @NotNull ReeloItem item) {
        SharedPreferences prefs;
        item.getClass();
        // Only cards from the new-episodes section are tracked.
        if (!StringUtils2.areEqual(item.getSection(), "Новые серии")) {
            return;
        }
        Context app = context.getApplicationContext();
        prefs = app.getSharedPreferences("reelo_hub", 0);
        Set emptySet = EmptySet.INSTANCE;
        Set<String> stringSet = prefs.getStringSet("seen_episodes", emptySet);
        Set seen = ListUtils.toMutableSet(stringSet != null ? stringSet : emptySet);
        // The key is intentUri|episode, the same form that getUnseenCards checks.
        seen.add(item.getIntentUri() + "|" + item.getEpisode());
        // Above 120 entries, the set goes through ListUtils.trimToLimit before it is stored.
        Set stored = seen.size() > 120 ? ListUtils.toSet(ListUtils.trimToLimit(ListUtils.toList(seen))) : seen;
        prefs.edit().putStringSet("seen_episodes", stored).apply();
        // Listeners run so that views can recompute the unseen list.
        notifyListeners();
    }

    public static void notifyListeners() {
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            ValueProvider listener = (ValueProvider) it.next();
            try {
                // Exceptions are swallowed so that one failing listener does not block the rest;
                // they run on the calling thread.
                listener.invoke();
            } catch (Throwable th) {
            }
        }
    }

    @NotNull
    public static List parseCards(@Nullable JSONArray array, @NotNull String section, @NotNull String fallbackTarget) {
        // A missing array gives an empty list, not null.
        if (array == null) {
            return EmptyList.INSTANCE;
        }
        ArrayList arrayList = new ArrayList(array.length());
        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            String title = TextFormat.jsonString(object, "title");
            String intentUri = TextFormat.jsonString(object, "intentUri");
            // Entries without a title or an intentUri are skipped silently.
            if (title.length() != 0 && intentUri.length() != 0) {
                String poster = TextFormat.jsonString(object, "poster");
                String backdrop = TextFormat.jsonString(object, "backdrop");
                String episode = TextFormat.jsonString(object, "episodeLabel");
                String voices = TextFormat.jsonString(object, "voicesText");
                boolean newEpisodes = StringUtils2.areEqual(section, "Новые серии");
                String target = "";
                // Voice text is kept only for the new-episodes section.
                String voicesLine = newEpisodes && !StringUtils.isBlank(voices) ? voices : "";
                String description = TextFormat.jsonString(object, "description");
                if (StringUtils.isBlank(description)) {
                    if (StringUtils2.areEqual(section, "Новые серии") && !StringUtils.isBlank(voices)) {
                        description = "Озвучка: ".concat(voices);
                    } else {
                        description = "";
                    }
                }
                // A missing or JSON-null id leaves target empty.
                if (!object.isNull("id")) {
                    target = TextFormat.jsonString(object, "id");
                }
                // The card image prefers poster and falls back to backdrop. The value passed as
                // poster prefers backdrop instead.
                String cardImage = StringUtils.isBlank(poster) ? backdrop : poster;
                long resumeMs = object.optLong("positionMs", 0L);
                long durationMs = object.optLong("durationMs", 0L);
                if (!StringUtils.isBlank(backdrop)) {
                    poster = backdrop;
                }
                String releaseYear = TextFormat.jsonString(object, "year");
                String ratingString = object.optString("rating");
                ratingString.getClass();
                String ratingStr = DecimalFormats.formatTenth(ratingString);
                // Falls back to kpRating when the formatted rating comes out empty.
                if (ratingStr.length() == 0) {
                    String kpRatingStr = object.optString("kpRating");
                    kpRatingStr.getClass();
                    ratingStr = DecimalFormats.formatTenth(kpRatingStr);
                }
                String genre = TextFormat.jsonString(object, "genre");
                ReeloItem generatedItem = new ReeloItem(title, section, intentUri, cardImage, resumeMs, durationMs, episode, 2, description, fallbackTarget, poster, releaseYear, ratingStr, genre, voicesLine, target, 32768);
                arrayList.add(generatedItem);
            }
        }
        return arrayList;
    }

    @Nullable
    public static CloudData parseSnapshot(@NotNull Context context, @NotNull String raw) {
        Object safe;
        try {
            JSONObject root = new JSONObject(raw);
            // A response without "ok": true is rejected as null.
            if (!root.optBoolean("ok", false)) {
                return null;
            }
            PackageManager pm = context.getPackageManager();
            // First installed known player package, else the default one.
            String target = "ru.reelo.androidtv";
            // The order of candidatePackages sets the priority: the first package with a leanback or
            // normal launch intent wins.
            Iterator it = Config.candidatePackages.iterator();
            while (true) {
                if (it.hasNext()) {
                    String pkg = (String) it.next();
                    if (pm.getLeanbackLaunchIntentForPackage(pkg) != null || pm.getLaunchIntentForPackage(pkg) != null) {
                        target = pkg;
                        break;
                    }
                } else {
                    break;
                }
            }
            JSONObject profileJson = root.optJSONObject("profile");
            MediaMetadata2 profile = null;
            if (profileJson != null) {
                String name = profileJson.optString("name");
                name.getClass();
                String name2 = StringUtils.trim(name).toString();
                String avatarId = profileJson.optString("avatarId");
                avatarId.getClass();
                String avatarId2 = StringUtils.trim(avatarId).toString();
                String avatarDigest = profileJson.optString("avatarDigest");
                avatarDigest.getClass();
                String avatarDigest2 = StringUtils.trim(avatarDigest).toString();
                boolean hasAvatar = profileJson.optBoolean("hasAvatar", false);
                long premiumUntil = profileJson.optLong("premiumUntilMs", 0L);
                String renewUrl = profileJson.optString("renewUrl", "https://t.me/acmetv_bot");
                // Blank values from the server fall back to the same defaults as missing ones.
                if (StringUtils.isBlank(renewUrl)) {
                    renewUrl = "https://t.me/acmetv_bot";
                }
                String cabinetUrl = profileJson.optString("cabinetUrl", "https://acme.example/me/");
                if (StringUtils.isBlank(cabinetUrl)) {
                    cabinetUrl = "https://acme.example/me/";
                }
                profile = new MediaMetadata2(name2, avatarId2, avatarDigest2, hasAvatar, premiumUntil, renewUrl, cabinetUrl);
            }
            JSONArray continueArray = root.optJSONArray("continue");
            HashMap<String, Long> lastSeenLookup = new HashMap<>();
            if (continueArray != null) {
                int length = continueArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = continueArray.optJSONObject(i);
                    if (obj != null) {
                        String intentUri = obj.optString("intentUri");
                        intentUri.getClass();
                        String intentUri2 = StringUtils.trim(intentUri).toString();
                        long lastSeen = obj.optLong("lastSeenMs", 0L);
                        // Only entries with a non-blank trimmed intentUri and a positive
                        // lastSeenMs are recorded; a later duplicate overwrites an earlier one.
                        if (intentUri2.length() > 0 && lastSeen > 0) {
                            lastSeenLookup.put(intentUri2, Long.valueOf(lastSeen));
                        }
                    }
                }
            }
            List sortedContinue = parseCards(continueArray, "Продолжить просмотр", target);
            List sortedNewEpisodes = parseCards(root.optJSONArray("newEpisodes"), "Новые серии", target);
            List continueList = parseCards(root.optJSONArray("bookmarks"), "Закладки", target);
            List sortedNews = parseCards(root.optJSONArray("releases"), "Новинки в Acme", target);
            safe = new CloudData(profile, sortedContinue, sortedNewEpisodes, continueList, sortedNews, root.optLong("updatedAt", 0L), lastSeenLookup);
        } catch (Throwable th) {
            // Any JSON or lookup error makes the whole snapshot null.
            safe = null;
        }
        return (CloudData) (Result2.isFailure(safe) ? null : safe);
    }

    public static void refreshAsync(@NotNull Context context) {
        context.getClass();
        Context app = context.getApplicationContext();
        // Nothing to do once a snapshot exists and the avatar is either loaded or not wanted.
        if (snapshot != null && (avatarLoaded || !isProfileSyncEnabled(app))) {
            return;
        }
        AudioSinkOwner gen = generation;
        // Only the caller that flips the flag from false to true schedules the ActivationPostTask.
        if (loading.compareAndSet(false, true)) {
            ShoreExecutors.ioExecutor.execute(new ActivationPostTask(app, gen, (byte) 22));
        }
    }

    @NotNull
    public static String readCachedJson(@NotNull Context context) {
        String legacy2;
        // Runs under lock, so the legacy migration below cannot interleave with a reset.
        synchronized (lock) {
            File file = snapshotFile(context);
            if (file.isFile()) {
                Object safeRaw;
                try {
                    Charset charset = StandardCharsets.UTF_8;
                    charset.getClass();
                    safeRaw = FileUtils.readText(file, charset);
                } catch (Throwable th) {
                    safeRaw = StringUtils2.createFailure(th);
                }
                // A read failure counts as empty and falls through to the preferences copy.
                String raw = (String) (Result2.isFailure(safeRaw) ? "" : safeRaw);
                if (raw.length() > 0) {
                    SharedPreferences legacyPrefs = context.getApplicationContext().getSharedPreferences("reelo_hub", 0);
                    // Once the file holds data, any leftover copy in preferences is removed.
                    if (legacyPrefs.contains("raw_json")) {
                        legacyPrefs.edit().remove("raw_json").apply();
                    }
                    return raw;
                }
            }
            // Older versions kept the snapshot in preferences; move it to the file.
            SharedPreferences legacyPrefs2 = context.getApplicationContext().getSharedPreferences("reelo_hub", 0);
            String legacyRaw = legacyPrefs2.getString("raw_json", "");
            if (legacyRaw == null) {
                legacy2 = "";
            } else {
                legacy2 = legacyRaw;
            }
            if (StringUtils.isBlank(legacy2)) {
                return "";
            }
            // The preferences copy is removed only after the file write succeeds, so the data is
            // never lost.
            if (writeCachedJson(context, legacy2)) {
                legacyPrefs2.edit().remove("raw_json").apply();
            }
            return legacy2;
        }
    }

    // Mask bit 2 allows a recent cached result to be reused; bit 4 replaces the callback with a default one.
    public static void refresh(@NotNull Context context, RefreshListener listener, int mask) {
        // A cleared bit means forced. For example, mask 0 always fetches; mask 2 may reuse a fresh
        // snapshot.
        boolean force = (mask & 2) == 0;
        ResultCallback2 callback = (mask & 4) != 0 ? new DefaultCallback((byte) 17) : listener;
        context.getClass();
        Context app = context.getApplicationContext();
        AudioSinkOwner gen = generation;
        app.getClass();
        if (!ActivationManager.isActivated(app)) {
            // Each early exit posts the callback to the main thread through a DelayedCallback with
            // its own byte code.
            mainHandler.post(new DelayedCallback(callback, (byte) 6));
            return;
        }
        String token = ActivationManager.getToken(app);
        if (StringUtils.isBlank(token)) {
            mainHandler.post(new DelayedCallback(callback, (byte) 7));
            return;
        }
        SharedPreferences legacy = app.getApplicationContext().getSharedPreferences("reelo_hub", 0);
        // A negative age, such as after the clock moved back, fails the check below and forces a
        // fetch.
        long age = System.currentTimeMillis() - legacy.getLong("checked_at", 0L);
        // 600000 ms is ten minutes; within that time, with a snapshot held, no request is made.
        if (!force && 0 <= age && age < 600000 && snapshot != null) {
            mainHandler.post(new DelayedCallback(callback, (byte) 8));
            return;
        }
        // Allows one fetch per generation; after a reset, the new generation allows a new fetch
        // immediately.
        if (!gen.inFlight().compareAndSet(false, true)) {
            mainHandler.post(new DelayedCallback(callback, (byte) 9));
            return;
        }
        ShoreExecutors.ioExecutor.execute(new LauncherTask(app, token, gen, legacy, callback, (byte) 2));
    }

    public static final void finishRefresh(BooleanHolder flag, AudioSinkOwner localGeneration, ResultCallback2 callback) {
        // A result from before a reset counts as failed and notifies no one.
        boolean ok = flag.enabled && localGeneration == generation;
        if (ok) {
            notifyListeners();
        }
        callback.onResult(ok);
    }

    @NotNull
    public static CloudData getSnapshot(@NotNull Context context) {
        CloudData cached = snapshot;
        if (cached != null) {
            return cached;
        }
        // On the main thread, a fresh empty CloudData is returned without being stored.
        if (StringUtils2.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            refreshAsync(context);
            return new CloudData();
        }
        return loadSnapshot(context);
    }

    @NotNull
    public static CloudData loadSnapshot(@NotNull Context context) {
        context.getClass();
        CloudData cached = snapshot;
        if (cached != null) {
            return cached;
        }
        Context app = context.getApplicationContext();
        app.getClass();
        // readCachedJson takes lock itself; parsing then runs outside lock.
        String raw = readCachedJson(app);
        CloudData parsed;
        if (!StringUtils.isBlank(raw)) {
            parsed = parseSnapshot(app, raw);
            // Unparseable cached JSON becomes an empty snapshot, which is stored like any other.
            if (parsed == null) {
                parsed = new CloudData();
            }
        } else {
            parsed = new CloudData();
        }
        // If another thread stored a snapshot while this one was parsing, that one wins, so all
        // callers share one instance.
        synchronized (lock) {
            CloudData current = snapshot;
            if (current == null) {
                snapshot = parsed;
            } else {
                parsed = current;
            }
            return parsed;
        }
    }

    @NotNull
    public static File snapshotFile(@NotNull Context ctx) {
        return new File(ctx.getApplicationContext().getFilesDir(), "reelo-hub-snapshot.json");
    }

    @NotNull
    public static List getUnseenCards(@NotNull MainActivity activity) {
        // On the main thread before loading, this is empty, so the result is empty too.
        CloudData snapshot2 = getSnapshot(activity);
        if (snapshot2.newEpisodes.isEmpty()) {
            return EmptyList.INSTANCE;
        }
        SharedPreferences homePrefs = activity.getApplicationContext().getSharedPreferences("reelo_hub", 0);
        Set storedStringSet = EmptySet.INSTANCE;
        Set<String> seenEpisodes = homePrefs.getStringSet("seen_episodes", storedStringSet);
        if (seenEpisodes == null) {
            seenEpisodes = storedStringSet;
        }
        Set<String> opened = activity.getApplicationContext().getSharedPreferences("home", 0).getStringSet("openedNews", storedStringSet);
        if (opened == null) {
            opened = storedStringSet;
        }
        List newEpisodesList = snapshot2.newEpisodes;
        List out = new ArrayList<>();
        for (Object next : newEpisodesList) {
            ReeloItem it = (ReeloItem) next;
            // Skips episodes marked seen and those whose item key appears in the "home" preferences
            // "openedNews" set.
            if (!seenEpisodes.contains(it.getIntentUri() + "|" + it.getEpisode()) && !opened.contains(ReeloView.itemKey(it))) {
                out.add(next);
            }
        }
        return out;
    }

    // Writes to a temporary file first, then replaces the snapshot file.
    public static boolean writeCachedJson(@NotNull Context context, @NotNull String raw) {
        try {
            File target = snapshotFile(context);
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // The temporary file sits in the same directory, so the rename does not cross file
            // systems.
            File tmp = new File(target.getParentFile(), target.getName() + ".tmp");
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                Charset charset = StandardCharsets.UTF_8;
                charset.getClass();
                byte[] bytes = raw.getBytes(charset);
                bytes.getClass();
                out.write(bytes);
            } catch (Throwable th) {
                CloseableUtils.closeFinally(out, th);
                // Closes the stream and rethrows; the outer catch turns this into false.
                throw th;
            }
            try {
                // Flushing to disk is best effort; a sync failure does not fail the write.
                out.getFD().sync();
            } catch (Throwable th) {
            }
            CloseableUtils.closeFinally(out, null);
            // If the rename fails, the data is copied over the target and the temporary file is
            // deleted.
            if (!tmp.renameTo(target)) {
                FileUtils.copyFile(tmp, target);
                tmp.delete();
            }
            return true;
        } catch (Throwable th) {
            return false;
        }
    }
}
