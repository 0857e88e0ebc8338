/*
 * Runs a small HTTP/1.1 server on the TV that a phone browser uses to read launcher state, change
 * settings, upload wallpapers and APKs, make and restore backups, and open links. handleClient
 * reads one request per socket and parses the request line and headers. It serves fonts without a
 * key, checks the access key from the query or the x-key header, then dispatches by method and
 * path to helpers that write the response with Connection: close. Shared state lives in static
 * volatile fields: the listening socket and port, the cached page HTML, the APK install status
 * that buildState reports, and the uploadBusy lock. Preference changes end with notifyUiChanged,
 * which bumps a revision timestamp and posts to the main thread.
 */
package app.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.brivotra.launcher.PhoneCompanion;

public final class CompanionServer {
    /**
     * The listening socket, or null when none is open. startServer treats null or closed as
     * stopped, and stopServer nulls it before closing, so a stale reference never blocks a later
     * start.
     */
    public static volatile ServerSocket serverSocket;
    /**
     * Set by startServer just before the start task is queued. While it is true, further
     * startServer calls return early, so two start tasks are never queued side by side.
     */
    public static volatile boolean starting;
    /**
     * Port the server answers on. stopServer resets it to 0, and getCompanionUrl returns an empty
     * string while it is 0.
     */
    public static volatile int port;
    public static volatile Thunk listener;
    public static volatile SettingsRunnable2 state;
    /**
     * Wall-clock milliseconds of the last setApkStatus call, reported next to the other apk fields
     * in buildState's apkInstall object.
     */
    public static volatile long apkStatusTime;
    /**
     * Text of the companion.html asset, read once by loadPageHtml. It stays null if the read
     * fails, so a render for a new key tries the asset again.
     */
    public static volatile String htmlTemplate;
    /**
     * Key and bytes of the last rendered page. loadPageHtml returns cachedHtml unchanged while the
     * requested key equals cachedKey, so the template substitution only runs when the key changes.
     */
    public static volatile String cachedKey;
    public static volatile byte[] cachedHtml;
    /**
     * Created on first use by getWallpaperLoader with double-checked locking. It is volatile so
     * that a thread seeing it non-null also sees a fully built loader.
     */
    public static volatile WallpaperLoader wallpaperRepo;
    public static final CompanionServer INSTANCE = new CompanionServer();
    public static final int[] candidatePorts = {8642, 8643, 8644, 8645};
    /**
     * Matched against the whole name, so only names like phone-1234.jpg pass. A value containing a
     * slash or .. cannot match, which keeps /api/photo-file and /api/photo-delete inside
     * getPhotoDir.
     */
    public static final PatternWrapper PHOTO_NAME_PATTERN = new PatternWrapper("phone-\\d+\\.(jpg|jpeg|png|webp)");
    /**
     * The only font weights the /fonts/ route serves. Any other weight gets a 404 with an empty
     * body.
     */
    public static final Set manropeWeights = SetUtils.setOf(new String[]{"300", "400", "500", "600"});
    /**
     * Boolean preferences that a flag request to /api/set may write. A flag outside this set is
     * ignored, and handleClient still answers with status 200.
     */
    public static final Set flagKeys = SetUtils.setOf(new String[]{"glow", "showWatchNext", "clockDate", "clockSec",
            "showWeather", "weatherIcon", "weatherWidget", "weatherFx", "showNews", "musicPlaying", "musicAlbumArt",
            "svClock", "reduceTransparency"});
    /**
     * Keys that restoreBackup receives as JSON arrays but stores as one string joined with |, with
     * blank entries dropped.
     */
    public static final Set restrictedKeys = SetUtils.setOf(new String[]{"kidsApps", "lockedApps"});
    /**
     * First path segments that openUrl rewrites to a watch URL when the host ends with the video
     * domain checked there. For example, a path /live/abc becomes watch?v=abc.
     */
    public static final Set youtubePathKinds = SetUtils.setOf(new String[]{"shorts", "live", "embed"});
    /**
     * Handler on the main looper, used to run UI-side work posted from the pool threads.
     */
    public static final Handler mainHandler;
    public static final AtomicInteger threadCounter;
    /**
     * Shared pool that startServer queues its start task on. The static block below sets its size.
     */
    public static final ThreadPoolExecutor executor;
    /**
     * Incremented for every photo and APK upload and mixed into file names. This keeps two uploads
     * within the same millisecond from getting the same name.
     */
    public static final AtomicInteger uploadCounter;
    /**
     * True while an APK upload is being received or installed. installApk takes it with
     * compareAndSet, so only one APK upload runs at a time.
     */
    public static final AtomicBoolean uploadBusy;
    /**
     * Install progress reported under apkInstall by buildState. This class sets the states idle,
     * uploading, pending_user and error, each together with a message, an app label and a package.
     */
    public static volatile String apkStatus;
    public static volatile String apkMessage;
    public static volatile String apkLabel;
    public static volatile String apkPkg;
    /**
     * String preferences carried by backups in addition to the ThemePresets default keys.
     * buildBackup writes each one that is stored, and restoreBackup accepts them.
     */
    public static final Set backupStringKeys;
    /**
     * Boolean preferences carried by backups. buildBackup exports only those actually stored, and
     * restoreBackup writes only keys from this list.
     */
    public static final List backupBooleanKeys;
    /**
     * String-set preferences that are exported as JSON arrays and restored as sets.
     */
    public static final List setKeys;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
        threadCounter = new AtomicInteger(1);
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        // Eight core and eight maximum threads with an unbounded queue. The pool never grows past
        // eight threads, and extra work waits in the queue instead of being rejected.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(8, 8, 20L, TimeUnit.SECONDS, queue,
                new NamedThreadFactory2((byte) 4));
        // Lets even core threads end after 20 idle seconds, so an idle server holds no pool
        // threads.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
        uploadCounter = new AtomicInteger(0);
        uploadBusy = new AtomicBoolean(false);
        apkStatus = "idle";
        apkMessage = "";
        apkLabel = "";
        apkPkg = "";
        backupStringKeys = SetUtils.setOf(new String[]{"backgroundPhoto", "backgroundMode", "backgroundVideo",
                "backgroundVideoId", "aerialDelay", "aerialQuality", "aerialCategory", "favorites", "newsPreset",
                "newsRssUrl", "railOrder", "startPage", "reeloLayout", "reeloSize", "reeloBackground",
                "reeloStartTab", "autostartTarget", "autostartLabel", "autostartDelay", "wallFor:morning",
                "wallFor:day", "wallFor:evening", "wallFor:night", "perfTier", "glassQuality", "kidsApps",
                "lockedApps", "hiddenInputs"});
        backupBooleanKeys = ListUtils.listOf(new String[]{"glow", "showWatchNext", "clockDate", "clockSec",
                "showWeather", "weatherIcon", "weatherWidget", "weatherFx", "showNews", "showCalendar",
                "showWidgets", "recentInDock", "showRecent", "musicPlaying", "musicAlbumArt", "musicWave",
                "musicHiRes", "musicLyrics", "musicWord", "musicTranslate", "musicBeat", "nightCalm", "videoOnApps",
                "svClock", "svDate", "svMusic", "svPhoto", "reeloDescription", "reeloHints", "reduceTransparency",
                "motion", "sounds", "autostartOnWake"});
        setKeys = ListUtils.listOf(new String[]{"hiddenRails", "wallpaperFavs"});
    }

    /**
     * Streams a file as a 200 response. Content-Length comes from file.length() before any read,
     * and the loop copies at most that many bytes in chunks of up to 32 KB. A 70,000-byte file
     * goes out as 32,768 + 32,768 + 4,464 bytes. If the read hits end of data early, the loop
     * stops and the body is shorter than the header announced.
     */
    public static void sendFile(OutputStream out, String contentType, File file) throws IOException {
        long remaining = file.length();
        String header = "HTTP/1.1 200 OK\r\nContent-Type: " + contentType + "\r\nContent-Length: " + remaining
                + "\r\nCache-Control: no-store\r\nConnection: close\r\n\r\n";
        out.write(header.getBytes(StandardCharsets.US_ASCII));
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[32768];
            int read;
            for (; remaining > 0L; remaining -= (long) read) {
                read = in.read(buffer, 0, (int) Math.min(32768L, remaining));
                if (read <= 0) {
                    break;
                }
                out.write(buffer, 0, read);
            }
        } catch (Throwable e) {
            // On a read or write error the input stream is closed through
            // CloseableUtils.closeFinally and the error is rethrown. The normal path closes the
            // stream below.
            try {
                throw e;
            } finally {
                CloseableUtils.closeFinally(in, e);
            }
        }
        in.close();
        out.flush();
    }

    /**
     * Encodes the JSON as UTF-8 bytes first, so Content-Length counts bytes rather than
     * characters.
     */
    public static void sendJson(OutputStream out, JSONObject json, int status) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        sendResponse(out, status, "application/json; charset=utf-8", bytes);
    }

    /**
     * Writes a backup built by buildBackup back into preferences. It returns early with a message
     * when the strings object is missing. Home-file writes are batched in one editor that is
     * applied near the end. The library file is applied only if folders or hidden apps changed,
     * while hidden inputs and VPN settings go to their own files. Afterwards styles are reloaded,
     * the icon and accessory caches are cleared, and notifyUiChanged is called.
     */
    public static String restoreBackup(Context context, JSONObject backup) {
        JSONObject strings = backup.optJSONObject("strings");
        // Without a strings object nothing is written. handleClient still replies with status 200
        // and this message.
        if (strings == null) {
            return "\u041d\u0435\u0432\u0435\u0440\u043d\u044b\u0439 \u0444\u043e\u0440\u043c\u0430\u0442 \u043a\u043e\u043f\u0438\u0438";
        }
        JSONObject booleans = backup.optJSONObject("booleans");
        JSONObject sets = backup.optJSONObject("sets");
        JSONObject library = backup.optJSONObject("library");
        SharedPreferences.Editor home = context.getApplicationContext().getSharedPreferences("home", 0).edit();
        // Accepted string keys are every ThemePresets default plus backupStringKeys. Other keys in
        // strings are dropped unless they pass the prefix checks below, such as iconFor: and
        // inputName:.
        Set allowedStrings = SetUtils.plus(ThemePresets.defaultSettings.keySet(), backupStringKeys);
        Set allowedBooleans = CollectionUtils.toSet(backupBooleanKeys);
        Iterator<String> keys = strings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // folders and hiddenInputs are skipped here because they are merged from several
            // sources further down.
            if (!StringUtils2.equalsNullSafe(key, "folders") && !StringUtils2.equalsNullSafe(key, "hiddenInputs")) {
                if (!allowedStrings.contains(key)) {
                    if (!StringUtils3.startsWith(key, "iconFor:", false) && !StringUtils3.startsWith(key, "", false)
                            && !StringUtils3.startsWith(key, "inputName:", false)) {
                        continue;
                    }
                }
                String value = strings.optString(key);
                // The sidebar layout is restored as the dock layout.
                if (StringUtils2.equalsNullSafe(key, "layout") && StringUtils2.equalsNullSafe(value, "sidebar")) {
                    value = "dock";
                }
                home.putString(key, value);
            }
        }
        if (booleans != null) {
            Iterator<String> booleanKeys = booleans.keys();
            if (booleanKeys != null) {
                while (booleanKeys.hasNext()) {
                    String key = booleanKeys.next();
                    // Only keys in backupBooleanKeys are written. optBoolean turns a value that is
                    // not a boolean into false.
                    if (allowedBooleans.contains(key)) {
                        home.putBoolean(key, booleans.optBoolean(key));
                    }
                }
            }
        }
        if (sets != null) {
            Iterator<String> setNames = sets.keys();
            if (setNames != null) {
                while (setNames.hasNext()) {
                    String key = setNames.next();
                    // The hiddenInputs and hidden arrays are handled by the dedicated merges
                    // below, so they are not stored as plain sets here.
                    if (!StringUtils2.equalsNullSafe(key, "hiddenInputs") && !StringUtils2.equalsNullSafe(key, "hidden")) {
                        JSONArray array = sets.optJSONArray(key);
                        if (array != null) {
                            if (restrictedKeys.contains(key)) {
                                // Blank entries are dropped and the rest are joined with |. For
                                // example, ["a", " ", "b"] is stored as the single string a|b.
                                IntRange range = MathUtils2.until(0, array.length());
                                ArrayList values = new ArrayList<>();
                                Iterator rangeIterator = range.iterator();
                                while (true) {
                                    IntIterator indices = (IntIterator) rangeIterator;
                                    if (!indices.hasNext) {
                                        break;
                                    }
                                    String value = array.optString(indices.nextInt());
                                    if (StringUtils.isBlank(value)) {
                                        value = null;
                                    }
                                    if (value != null) {
                                        values.add(value);
                                    }
                                }
                                home.putString(key, CollectionUtils.joinToString(values, "|", null, 62));
                                continue;
                            }
                            if (setKeys.contains(key)) {
                                // A LinkedHashSet collapses duplicates. Unlike the restricted
                                // keys, blank entries are kept.
                                LinkedHashSet<String> values = new LinkedHashSet<>();
                                int length = array.length();
                                for (int i = 0; i < length; i++) {
                                    values.add(array.optString(i));
                                }
                                home.putStringSet(key, values);
                            }
                        }
                    }
                }
            }
        }
        // Runs when either source mentions hiddenInputs. Entries from the sets array and from the
        // joined string in strings are merged, with blanks dropped and duplicates collapsed. The
        // result is written twice: as a set under hidden in the inputs file, and as a |-joined
        // string in home.
        if (sets != null && sets.has("hiddenInputs") || strings.has("hiddenInputs")) {
            LinkedHashSet<String> hiddenInputs = new LinkedHashSet<>();
            if (sets != null) {
                JSONArray array = sets.optJSONArray("hiddenInputs");
                if (array != null) {
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        String value = array.optString(i);
                        if (StringUtils.isBlank(value)) {
                            value = null;
                        }
                        if (value != null) {
                            hiddenInputs.add(value);
                        }
                    }
                }
            }
            String joined = strings.optString("hiddenInputs", "");
            Iterable parts = StringUtils.split(joined, new char[]{});
            ArrayList nonBlank = new ArrayList<>();
            for (Object part : parts) {
                if (!StringUtils.isBlank((String) part)) {
                    nonBlank.add(part);
                }
            }
            int size = nonBlank.size();
            for (int i = 0; i < size; i++) {
                hiddenInputs.add((String) nonBlank.get(i));
            }
            context.getApplicationContext().getSharedPreferences("inputs", 0).edit()
                    .putStringSet("hidden", hiddenInputs).apply();
            home.putString("hiddenInputs", CollectionUtils.joinToString(hiddenInputs, "|", null, 62));
        }
        SharedPreferences.Editor libraryPrefs = context.getApplicationContext().getSharedPreferences("library", 0)
                .edit();
        String folders;
        // Picks the folders JSON, reading library.folders first and then strings.folders. A blank
        // value at either place counts as absent.
        lookup: {
            if (library != null) {
                folders = library.optString("folders", "");
                if (folders != null) {
                    if (StringUtils.isBlank(folders)) {
                        folders = null;
                    }
                    if (folders != null) {
                        break lookup;
                    }
                }
            }
            folders = strings.optString("folders", "");
            if (StringUtils.isBlank(folders)) {
                folders = null;
            }
        }
        boolean changed;
        // folders is stored only when it parses as a JSON array. Malformed text is dropped
        // silently and leaves changed false.
        if (folders != null) {
            Object parsed;
            try {
                parsed = new JSONArray(folders);
            } catch (Throwable e) {
                parsed = new Failure(e);
            }
            if (!(parsed instanceof Failure)) {
                libraryPrefs.putString("folders", folders);
                changed = true;
            } else {
                changed = false;
            }
        } else {
            changed = false;
        }
        JSONArray hidden;
        // Hidden apps come from library.hidden, otherwise from sets.hidden. When neither array
        // exists, a hidden entry in strings is tried next.
        if (library == null || (hidden = library.optJSONArray("hidden")) == null) {
            if (sets != null) {
                hidden = sets.optJSONArray("hidden");
            } else {
                hidden = null;
            }
        }
        if (hidden != null) {
            LinkedHashSet<String> hiddenApps = new LinkedHashSet<>();
            int length = hidden.length();
            for (int i = 0; i < length; i++) {
                String value = hidden.optString(i);
                if (StringUtils.isBlank(value)) {
                    value = null;
                }
                if (value != null) {
                    hiddenApps.add(value);
                }
            }
            libraryPrefs.putStringSet("hidden", hiddenApps);
            changed = true;
        } else if (strings.has("hidden")) {
            String raw = strings.optString("hidden", "");
            Object parsed;
            try {
                // The hidden string is first read as a JSON array, with blank entries dropped.
                JSONArray array = new JSONArray(raw);
                IntRange range = MathUtils2.until(0, array.length());
                ArrayList values = new ArrayList<>();
                Iterator rangeIterator = range.iterator();
                while (((IntIterator) rangeIterator).hasNext) {
                    String value = array.optString(((IntIterator) rangeIterator).nextInt());
                    if (StringUtils.isBlank(value)) {
                        value = null;
                    }
                    if (value != null) {
                        values.add(value);
                    }
                }
                parsed = CollectionUtils.toSet(values);
            } catch (Throwable e) {
                parsed = new Failure(e);
            }
            // Older backups stored the hidden apps as a separated string instead of a JSON array.
            if (Result2.exceptionOrNull(parsed) != null) {
                // When the text is not a JSON array, it is split instead and blank parts are
                // dropped.
                Iterable parts = StringUtils.split(raw, new char[]{});
                ArrayList values = new ArrayList<>();
                for (Object part : parts) {
                    if (!StringUtils.isBlank((String) part)) {
                        values.add(part);
                    }
                }
                parsed = CollectionUtils.toSet(values);
            }
            libraryPrefs.putStringSet("hidden", (Set) parsed);
            changed = true;
        }
        // The library editor is applied only when it holds at least one write.
        if (changed) {
            libraryPrefs.apply();
        }
        // apply updates the in-memory preferences at once, so AppStyle.loadPreferences on the next
        // line already sees the restored values.
        home.apply();
        AppStyle.loadPreferences(context);
        // Top-level ical and screenTimeLimits are restored through their own stores, and only when
        // present.
        if (backup.has("ical")) {
            CalendarSync.saveUrl(context, backup.optString("ical"));
        }
        if (backup.has("screenTimeLimits")) {
            ScreenTimeTracker.INSTANCE.saveLimits(context, backup.optString("screenTimeLimits"));
        }
        if (backup.has("")) {
            JSONObject vpn = backup.optJSONObject("");
            if (vpn != null) {
                SharedPreferences.Editor vpnPrefs = context.getApplicationContext()
                        .getSharedPreferences("redesk_vpn", 0).edit();
                if (vpn.has("enabled")) {
                    vpnPrefs.putBoolean("enabled", vpn.optBoolean("enabled", true));
                }
                if (vpn.has("splitMode")) {
                    // Only include and exclude pass through. Any other mode, for example custom,
                    // is saved as all.
                    String mode = vpn.optString("splitMode", "all");
                    vpnPrefs.putString("split_mode",
                            StringUtils2.equalsNullSafe(mode, "include") || StringUtils2.equalsNullSafe(mode, "exclude")
                                    ? mode : "all");
                }
                if (vpn.has("autoReconnect")) {
                    vpnPrefs.putBoolean("auto_reconnect", vpn.optBoolean("autoReconnect", true));
                }
                // Blank package names and this app's own package are removed before saving, so the
                // launcher itself never lands in a split list.
                JSONArray include = vpn.optJSONArray("includeApps");
                if (include != null) {
                    IntRange range = MathUtils2.until(0, include.length());
                    ArrayList values = new ArrayList<>();
                    Iterator rangeIterator = range.iterator();
                    while (true) {
                        IntIterator indices = (IntIterator) rangeIterator;
                        if (!indices.hasNext) {
                            break;
                        }
                        String value = include.optString(indices.nextInt());
                        if (StringUtils.isBlank(value)) {
                            value = null;
                        }
                        if (value != null) {
                            values.add(value);
                        }
                    }
                    ArrayList filtered = new ArrayList<>();
                    int size = values.size();
                    for (int i = 0; i < size; i++) {
                        Object value = values.get(i);
                        if (!StringUtils2.equalsNullSafe((String) value, context.getPackageName())) {
                            filtered.add(value);
                        }
                    }
                    vpnPrefs.putStringSet("split_include_apps", CollectionUtils.toSet(filtered));
                }
                JSONArray exclude = vpn.optJSONArray("excludeApps");
                if (exclude != null) {
                    IntRange range = MathUtils2.until(0, exclude.length());
                    ArrayList values = new ArrayList<>();
                    Iterator rangeIterator = range.iterator();
                    while (true) {
                        IntIterator indices = (IntIterator) rangeIterator;
                        if (!indices.hasNext) {
                            break;
                        }
                        String value = exclude.optString(indices.nextInt());
                        if (StringUtils.isBlank(value)) {
                            value = null;
                        }
                        if (value != null) {
                            values.add(value);
                        }
                    }
                    ArrayList filtered = new ArrayList<>();
                    int size = values.size();
                    for (int i = 0; i < size; i++) {
                        Object value = values.get(i);
                        if (!StringUtils2.equalsNullSafe((String) value, context.getPackageName())) {
                            filtered.add(value);
                        }
                    }
                    vpnPrefs.putStringSet("split_exclude_apps", CollectionUtils.toSet(filtered));
                }
                // The VPN editor is applied before a ListenerNotifier carrying
                // SyncScheduler.currentState is posted on SyncScheduler's main handler.
                vpnPrefs.apply();
                VpnSnapshot controller = SyncScheduler.currentState;
                SyncScheduler.mainHandler.post(new ListenerNotifier(controller, (byte) 1));
            }
        }
        // Clears the icon bitmap cache and the accessory-info cache before the UI revision bump.
        // This way later reads do not reuse values cached before the restore.
        IconHelper.bitmapCache.evictAll();
        AccessoryInfoSource.invalidateCache();
        notifyUiChanged(context);
        return "";
    }

    /**
     * Replaces all four status fields and stamps apkStatusTime. buildState reports these under
     * apkInstall.
     */
    public static void setApkStatus(String status, String message, String label, String pkg) {
        apkStatus = status;
        apkMessage = message;
        apkLabel = label;
        apkPkg = pkg;
        apkStatusTime = System.currentTimeMillis();
    }

    public static void setListener(Thunk listener) {
        CompanionServer.listener = listener;
    }

    /**
     * Starts only when neither StringUtils2.locked nor restricted is set, the phone-upload enabled
     * flag is on, no start is pending and no open socket exists. serverSocket is cleared and
     * starting is set before queuing, so a second call in between returns early. The task receives
     * the application context.
     */
    public static void startServer(Context context) {
        if (!StringUtils2.locked && !StringUtils2.restricted && isEnabled(context) && !starting) {
            ServerSocket socket = serverSocket;
            if (socket == null || socket.isClosed()) {
                serverSocket = null;
                starting = true;
                executor.execute(new BackgroundTask4(context.getApplicationContext(), (byte) 22));
            }
        }
    }

    /**
     * Handles /api/apps bodies. One action renames a TV input: the name is trimmed and cut to 32
     * characters, and an empty result removes the stored name. Other actions edit the home
     * favorites, but only for a key that is in the cached app list and not in favorites.excluded.
     * Any unmet condition returns without writing.
     */
    public static void applyAppChange(Context context, JSONObject request) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("home", 0);
        String action = request.optString("");
        if (StringUtils2.equalsNullSafe(action, "inputName")) {
            String inputId = request.optString("");
            String name = StringUtils.take(32, StringUtils.trim(request.optString("name")).toString());
            if (!StringUtils.isBlank(inputId)) {
                String prefKey = StringConcat.concat("", Uri.encode(inputId));
                // The preference key is built from the Uri-encoded input id. An empty name removes
                // that key instead of storing an empty string.
                SharedPreferences.Editor editor = prefs.edit();
                (name.length() == 0 ? editor.remove(prefKey) : editor.putString(prefKey, name)).apply();
                Prefs.setInputName(context, inputId, name);
                AccessoryInfoSource.invalidateCache();
                notifyUiChanged(context);
                return;
            }
        } else {
            List apps = AppRepository.provider.get(context).loadCachedApps();
            FavoritesStore favorites = new FavoritesStore(context);
            String key = request.optString("key");
            if (!favorites.excluded.contains(key) && !apps.isEmpty()) {
                Iterator appIterator = apps.iterator();
                // Scans the cached apps for one whose key matches. Reaching the end means the key
                // is unknown, and nothing changes.
                do {
                    if (!appIterator.hasNext()) {
                        return;
                    }
                } while (!((AppEntry) appIterator.next()).key.equals(key));
                String stored = prefs.getString("favorites", null);
                // The current favorites are parsed from the stored string against the app list,
                // and the edits happen on a copy.
                List current = favorites.parse(stored, apps);
                ArrayList updated = new ArrayList<>(current);
                if (action != null) {
                    if (action.equals("move")) {
                        // move only swaps among indices that pass the prefix filter, so entries
                        // failing it keep their positions.
                        IntRange indices = ListUtils.indices(updated);
                        ArrayList movable = new ArrayList<>();
                        Iterator indexIterator = indices.iterator();
                        while (true) {
                            IntIterator position = (IntIterator) indexIterator;
                            if (!position.hasNext) {
                                break;
                            }
                            Object index = position.next();
                            if (!StringUtils3.startsWith((String) updated.get(((Number) index).intValue()), "", false)) {
                                movable.add(index);
                            }
                        }
                        // from is the key's position among the movable indices, and to is one step
                        // in dir. With favorites [A, B, C] all movable, key B and dir -1, from is
                        // 1 and to is 0, so indices 0 and 1 swap to give [B, A, C]. A dir other
                        // than -1 or 1, or a step past either end, returns.
                        int from = movable.indexOf(updated.indexOf(key));
                        int dir = request.optInt("dir", 0);
                        if (from < 0 || dir != -1 && dir != 1) {
                            return;
                        }
                        int size = movable.size();
                        int to = dir + from;
                        if (to < 0 || to >= size) {
                            return;
                        }
                        Collections.swap(updated, ((Number) movable.get(from)).intValue(),
                                ((Number) movable.get(to)).intValue());
                    } else if (action.equals("add")) {
                        // add is refused when nine favorites already exist or the key is already
                        // present.
                        if (updated.size() >= 9 || updated.contains(key)) {
                            return;
                        }
                        updated.add(key);
                    } else if (action.equals("remove")) {
                        // remove always keeps at least one favorite and does nothing for a key
                        // that is not in the list.
                        if (updated.size() <= 1 || !updated.remove(key)) {
                            return;
                        }
                    } else {
                        return;
                    }
                    // The new list is serialized together with the original stored string and
                    // written, then the UI is told to refresh.
                    prefs.edit().putString("favorites", favorites.serialize(stored, updated)).apply();
                    notifyUiChanged(context);
                }
            }
        }
    }

    /**
     * Handles /api/set bodies by acting on one field, checked in this order: the screensaver
     * action, sleep, wallpaper, theme, flag, then key. A wallpaper field that is blank stops the
     * chain without any write. A request that matches nothing is ignored, and handleClient still
     * replies with status 200.
     */
    public static void applySetting(Context context, JSONObject request) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("home", 0);
        if (StringUtils2.equalsNullSafe(request.optString("action"), "screensaver")) {
            // Posted to the main thread with the context passed in.
            mainHandler.post(new BackgroundTask4(context, (byte) 24));
            return;
        }
        if (request.has("sleep")) {
            // Zero or negative minutes are passed to SleepTimer as 0. Positive values go through
            // as given.
            int minutes = request.optInt("sleep", 0);
            if (minutes <= 0) {
                SleepTimer.schedule(0, context);
            } else {
                SleepTimer.schedule(minutes, context);
            }
            notifyUiChanged(context);
            return;
        }
        if (request.has("wallpaper")) {
            String wallpaper = request.optString("wallpaper");
            if (!StringUtils.isBlank(wallpaper)) {
                // Switches the background mode to photo and selects the given photo id.
                prefs.edit().putString("", "photo").putString("backgroundMode", "photo")
                        .putString("backgroundPhoto", wallpaper).apply();
                notifyUiChanged(context);
                return;
            }
        } else {
            if (request.has("theme")) {
                String theme = request.optString("theme");
                // A community theme is looked up by themeId in SharedThemes.presets. An unknown id
                // applies nothing but still triggers the UI refresh.
                if (request.optBoolean("community", false)) {
                    Object match = null;
                    Iterator themeIterator = SharedThemes.presets.iterator();
                    while (themeIterator.hasNext()) {
                        Object candidate = themeIterator.next();
                        if (StringUtils2.equalsNullSafe(((CommunityTheme) candidate).themeId, theme)) {
                            match = candidate;
                            break;
                        }
                    }
                    CommunityTheme communityTheme = (CommunityTheme) match;
                    if (communityTheme != null) {
                        SharedThemes.applyTheme(context, communityTheme);
                    }
                } else {
                    Prefs.applyTheme(context, theme);
                }
                notifyUiChanged(context);
                return;
            }
            if (request.has("flag")) {
                String flag = request.optString("flag");
                boolean value = request.optBoolean("value", false);
                if (flagKeys.contains(flag)) {
                    prefs.edit().putBoolean(flag, value).apply();
                    notifyUiChanged(context);
                    return;
                }
            } else if (request.has("key")) {
                String key = request.optString("key");
                String value = request.optString("value");
                // Selecting a news preset also turns showNews on and starts a refresh.
                if (StringUtils2.equalsNullSafe(key, "newsPreset")) {
                    NewsRepository.selectPreset(context, value);
                    Prefs.putBoolean(context, "showNews", true);
                    NewsRepository.refresh$default(context, null, 4);
                    notifyUiChanged(context);
                    return;
                }
                // aerialDelay is stored only for values listed in AerialDelayPrefs.DELAY_LABELS.
                // Other values fall through to the generic key check below.
                if (StringUtils2.equalsNullSafe(key, "aerialDelay") && AerialDelayPrefs.DELAY_LABELS.containsKey(value)) {
                    prefs.edit().putString("aerialDelay", value).apply();
                    notifyUiChanged(context);
                    return;
                }
                // Generic keys must be ThemePresets default keys. Anything else is dropped without
                // a UI refresh.
                if (ThemePresets.defaultSettings.keySet().contains(key)) {
                    if (StringUtils2.equalsNullSafe(key, "") && StringUtils2.equalsNullSafe(value, "video")) {
                        String video = prefs.getString("backgroundVideo", "");
                        // Picks the first available video when none was chosen yet.
                        if (video == null || StringUtils.isBlank(video)) {
                            MediaItem first = (MediaItem) CollectionUtils
                                    .firstOrNull(new WallpaperLoader(context).filterVideos(""));
                            if (first != null) {
                                prefs.edit().putString("backgroundVideo", first.url)
                                        .putString("backgroundVideoId", first.id).apply();
                            }
                        }
                    }
                    Prefs.putString(context, key, value);
                    // Changing iconStyle clears the cached icon bitmaps, so icons are built again
                    // in the new style.
                    if (key.equals("iconStyle")) {
                        IconHelper.bitmapCache.evictAll();
                    }
                    notifyUiChanged(context);
                }
            }
        }
    }

    /**
     * Applies the /api/config fields present in one body, in a fixed order, and returns a pair of
     * success and message. Each handled field adds a status message, and the messages are joined.
     * success becomes false when the ha connect call or the ad-block connect call returns an
     * error; for example, a good haUrl with a failing adUrl yields false. The weather lookups
     * block the calling thread for up to 7 seconds.
     */
    public static Pair2 applyConfig(Context context, JSONObject request) throws InterruptedException {
        try {
            ArrayList messages = new ArrayList<>();
            if (request.has("profile")) {
                String profile = request.optString("profile");
                // The profile name is trimmed and cut to 24 characters.
                Prefs.putString(context, "profileName", StringUtils.take(24, StringUtils.trim(profile).toString()));
                messages.add("\u041f\u0440\u043e\u0444\u0438\u043b\u044c \u0441\u043e\u0445\u0440\u0430\u043d\u0451\u043d");
            }
            boolean success = false;
            boolean homeAssistantOk = true;
            if (request.has("city")) {
                String city = StringConcat.optTrimmedString(request, "city");
                WeatherLoader weather = new WeatherLoader(context);
                try {
                    // An empty city resets the weather cache and asks for weather, waiting at most
                    // 5 seconds for the callback.
                    if (city.length() == 0) {
                        weather.cache.reset(new ScheduleTask(weather, null, (byte) 2));
                        CountDownLatch latch = new CountDownLatch(1);
                        weather.requestWeather(true, new LatchCallback(latch, (byte) 0));
                        latch.await(5L, TimeUnit.SECONDS);
                        messages.add("\u0413\u043e\u0440\u043e\u0434: \u0430\u0432\u0442\u043e \u043f\u043e IP");
                    } else {
                        // A named city is looked up on the loader's own executor, and the callback
                        // fills found.value and counts down the latch. After at most 7 seconds,
                        // the message depends on whether found.value is non-empty.
                        CountDownLatch latch = new CountDownLatch(1);
                        Holder found = new Holder(0);
                        found.value = "";
                        DispatchTask5 callback = new DispatchTask5(weather, found, latch, (byte) 1);
                        weather.executor.execute(new DispatchTask(weather, city, callback, (byte) 16));
                        latch.await(7L, TimeUnit.SECONDS);
                        messages.add(((CharSequence) found.value).length() > 0
                                ? "\u041f\u043e\u0433\u043e\u0434\u0430: " + found.value
                                : "\u0413\u043e\u0440\u043e\u0434 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d");
                    }
                } catch (Throwable e) {
                    // The loader is cancelled on both paths, including when the wait is
                    // interrupted.
                    weather.cancel();
                    throw e;
                }
                weather.cancel();
            }
            if (request.has("ical")) {
                String ical = StringConcat.optTrimmedString(request, "ical");
                CalendarSync.saveUrl(context, ical);
                // showCalendar follows whether a URL was given: an empty URL turns it off,
                // anything else turns it on.
                Prefs.putBoolean(context, "showCalendar", ical.length() > 0);
                CalendarSync.refreshEvents(context, null);
                messages.add(ical.length() == 0
                        ? "\u041a\u0430\u043b\u0435\u043d\u0434\u0430\u0440\u044c \u043e\u0447\u0438\u0449\u0435\u043d"
                        : "\u041a\u0430\u043b\u0435\u043d\u0434\u0430\u0440\u044c \u0441\u043e\u0445\u0440\u0430\u043d\u0451\u043d");
            }
            if (request.has("")) {
                String rssUrl = StringConcat.optTrimmedString(request, "");
                // A non-empty custom news URL turns showNews on. The refresh runs either way.
                NewsRepository.setCustomUrl(context, rssUrl);
                if (rssUrl.length() > 0) {
                    Prefs.putBoolean(context, "showNews", true);
                }
                NewsRepository.refresh$default(context, null, 4);
                messages.add(rssUrl.length() == 0
                        ? "\u0418\u0441\u0442\u043e\u0447\u043d\u0438\u043a: ".concat(NewsRepository.getSourceTitle(context))
                        : "RSS-\u043b\u0435\u043d\u0442\u0430 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0430");
            }
            if (request.has("themeJson")) {
                CommunityTheme theme = SharedThemes.parseTheme(request.optString("themeJson"));
                if (theme != null) {
                    SharedThemes.applyTheme(context, theme);
                    messages.add("\u0422\u0435\u043c\u0430 \u043f\u0440\u0438\u043c\u0435\u043d\u0435\u043d\u0430");
                } else {
                    messages.add("\u041d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u0439 JSON \u0442\u0435\u043c\u044b");
                }
            }
            // haDisconnect takes precedence over haUrl and haToken in the same request.
            if (request.optBoolean("haDisconnect", false)) {
                SettingsHelper.disconnect(context);
                messages.add("Home Assistant \u043e\u0442\u043a\u043b\u044e\u0447\u0451\u043d");
            } else if (request.has("haUrl") || request.has("haToken")) {
                String error = SettingsHelper.connect(context, request.optString("haUrl"), request.optString("haToken"));
                if (error.length() == 0) {
                    messages.add("Home Assistant \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0451\u043d");
                } else {
                    messages.add("Home Assistant: ".concat(error));
                    homeAssistantOk = false;
                }
            }
            if (request.optBoolean("adDisconnect", false)) {
                PiHoleClient.disconnect(context);
                messages.add("\u0411\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0449\u0438\u043a \u043e\u0442\u043a\u043b\u044e\u0447\u0451\u043d");
                // From here success copies homeAssistantOk, unless the ad-block connect failed,
                // which leaves it false.
                success = homeAssistantOk;
            } else if (request.has("adUrl") || request.has("adPass")) {
                String error = PiHoleClient.connectToServer(context, request.optString("adUrl"), request.optString("adUser"),
                        request.optString("adPass"));
                if (error.length() != 0) {
                    messages.add("AdBlock: ".concat(error));
                } else {
                    messages.add("");
                    success = homeAssistantOk;
                }
            } else {
                success = homeAssistantOk;
            }
            notifyUiChanged(context);
            Boolean result = success;
            String joined = CollectionUtils.joinToString(messages, "", null, 62);
            String message = joined.length() == 0 ? "" : joined;
            return new Pair2(result, message);
        } catch (Throwable e) {
            // Any throwable, including InterruptedException from the latch waits, is rethrown
            // unchanged.
            throw sneakyThrow(e);
        }
    }

    /**
     * Builds the JSON that restoreBackup reads back. It contains the app name, version 2, the
     * strings, booleans, sets and library objects, the calendar URL, the screen-time limits as a
     * string, and a VPN object. Each preference read is wrapped, so a value stored with the wrong
     * type is skipped instead of failing the whole export.
     */
    public static JSONObject buildBackup(Context context) throws JSONException {
        SharedPreferences home = context.getApplicationContext().getSharedPreferences("home", 0);
        SharedPreferences library = context.getApplicationContext().getSharedPreferences("library", 0);
        SharedPreferences inputs = context.getApplicationContext().getSharedPreferences("inputs", 0);
        JSONObject strings = new JSONObject();
        JSONObject booleans = new JSONObject();
        JSONObject sets = new JSONObject();
        // Every ThemePresets key is written through Prefs.getString, whether or not the user ever
        // changed it.
        for (String key : (Set<String>) ThemePresets.defaultSettings.keySet()) {
            strings.put(key, Prefs.getString(context, key));
        }
        Iterator keyIterator = backupStringKeys.iterator();
        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            Object value;
            try {
                value = home.getString(key, null);
            } catch (Throwable e) {
                value = new Failure(e);
            }
            String stored = (String) (value instanceof Failure ? null : value);
            if (stored != null) {
                strings.put(key, stored);
            }
        }
        // Adds string entries from the whole home file that match the per-app and per-input
        // prefixes, such as iconFor: and inputName:.
        Map<String, ?> all = home.getAll();
        for (Map.Entry entry : all.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                if (!StringUtils3.startsWith(key, "iconFor:", false) && !StringUtils3.startsWith(key, "", false)
                        && !StringUtils3.startsWith(key, "inputName:", false)) {
                    continue;
                }
                strings.put(key, value);
            }
        }
        for (String key : (List<String>) backupBooleanKeys) {
            // Only booleans actually stored are exported, so a restore leaves unset flags
            // untouched.
            if (home.contains(key)) {
                try {
                    booleans.put(key, home.getBoolean(key, false));
                } catch (Throwable e) {
                }
            }
        }
        for (String key : (List<String>) setKeys) {
            Object value;
            try {
                value = home.getStringSet(key, null);
            } catch (Throwable e) {
                value = new Failure(e);
            }
            if (value instanceof Failure) {
                value = null;
            }
            Set stored = (Set) value;
            if (stored != null) {
                // Empty sets are left out of the export.
                if (stored.isEmpty()) {
                    stored = null;
                }
                if (stored != null) {
                    JSONArray array = new JSONArray();
                    Iterator valueIterator = stored.iterator();
                    while (valueIterator.hasNext()) {
                        array.put((String) valueIterator.next());
                    }
                    sets.put(key, array);
                }
            }
        }
        // Hidden inputs are merged from the hidden set in the inputs file and the hiddenInputs
        // string in home, with blanks dropped and duplicates collapsed. This matches the two
        // places restoreBackup writes.
        LinkedHashSet hiddenInputs = new LinkedHashSet<>();
        Object storedHidden;
        try {
            storedHidden = inputs.getStringSet("hidden", null);
        } catch (Throwable e) {
            storedHidden = new Failure(e);
        }
        Iterable hiddenSet = (Set) (storedHidden instanceof Failure ? null : storedHidden);
        if (hiddenSet != null) {
            for (String input : (Iterable<String>) hiddenSet) {
                if (!StringUtils.isBlank(input)) {
                    hiddenInputs.add(input);
                }
            }
        }
        Object storedJoined;
        try {
            storedJoined = home.getString("hiddenInputs", "");
        } catch (Throwable e) {
            storedJoined = new Failure(e);
        }
        String joined = (String) (storedJoined instanceof Failure ? null : storedJoined);
        Iterable parts = StringUtils.split(joined == null ? "" : joined, new char[]{});
        ArrayList nonBlank = new ArrayList<>();
        for (Object part : parts) {
            if (!StringUtils.isBlank((String) part)) {
                nonBlank.add(part);
            }
        }
        int size = nonBlank.size();
        for (int i = 0; i < size; i++) {
            hiddenInputs.add((String) nonBlank.get(i));
        }
        if (!hiddenInputs.isEmpty()) {
            JSONArray array = new JSONArray();
            Iterator inputIterator = hiddenInputs.iterator();
            while (inputIterator.hasNext()) {
                array.put((String) inputIterator.next());
            }
            sets.put("hiddenInputs", array);
        }
        JSONObject libraryJson = new JSONObject();
        Object storedFolders;
        try {
            storedFolders = library.getString("folders", null);
        } catch (Throwable e) {
            storedFolders = new Failure(e);
        }
        String folders = (String) (storedFolders instanceof Failure ? null : storedFolders);
        // Blank folder JSON is not exported.
        if (folders != null) {
            if (StringUtils.isBlank(folders)) {
                folders = null;
            }
            if (folders != null) {
                libraryJson.put("folders", folders);
            }
        }
        Object storedHiddenApps;
        try {
            storedHiddenApps = library.getStringSet("hidden", null);
        } catch (Throwable e) {
            storedHiddenApps = new Failure(e);
        }
        Set hiddenApps = (Set) (storedHiddenApps instanceof Failure ? null : storedHiddenApps);
        if (hiddenApps != null) {
            if (!hiddenApps.isEmpty()) {
                JSONArray array = new JSONArray();
                Iterator appIterator = hiddenApps.iterator();
                while (appIterator.hasNext()) {
                    array.put((String) appIterator.next());
                }
                libraryJson.put("hidden", array);
            }
        }
        JSONObject backup = new JSONObject().put("app", "Redesk").put("version", 2).put("strings", strings)
                .put("booleans", booleans).put("sets", sets).put("library", libraryJson);
        JSONObject withCalendar = backup.put("ical", CalendarSync.getSavedUrl(context));
        String limits;
        // Loading and reading the limits both happen under the tracker's monitor, so both calls
        // see the same state.
        synchronized (ScreenTimeTracker.INSTANCE) {
            ScreenTimeTracker.loadPrefs(context);
            limits = ScreenTimeTracker.limits.toString();
        }
        JSONObject withLimits = withCalendar.put("screenTimeLimits", limits);
        JSONObject vpn = new JSONObject();
        vpn.put("enabled", SyncScheduler.isEnabled(context));
        vpn.put("splitMode", SyncScheduler.getSplitMode(context));
        vpn.put("autoReconnect", SyncScheduler.isAutoReconnect(context));
        // App lists are sorted, so exports of the same settings come out in the same order.
        vpn.put("includeApps", new JSONArray(CollectionUtils.sorted(SyncScheduler.getSplitApps(context, "include"))));
        vpn.put("excludeApps", new JSONArray(CollectionUtils.sorted(SyncScheduler.getSplitApps(context, "exclude"))));
        return withLimits.put("", vpn);
    }

    /**
     * Stores the current time as uiRevision in home, which gives any listener on that preference a
     * changed value. It then posts a BackgroundTask4 with the application context to the main
     * thread.
     */
    public static void notifyUiChanged(Context context) {
        Context appContext = context.getApplicationContext();
        appContext.getApplicationContext().getSharedPreferences("home", 0).edit()
                .putLong("uiRevision", System.currentTimeMillis()).apply();
        mainHandler.post(new BackgroundTask4(appContext, (byte) 23));
    }

    /**
     * Returns the companion page with {{KEY}} replaced by the access key. The template is read
     * once from assets; when that read fails, a minimal page is used but not stored in
     * htmlTemplate. The rendered bytes are cached with their key either way, so the asset is tried
     * again only after the key changes.
     */
    public static byte[] loadPageHtml(Context context, String key) {
        String lastKey = cachedKey;
        byte[] lastHtml = cachedHtml;
        if (StringUtils2.equalsNullSafe(lastKey, key) && lastHtml != null) {
            return lastHtml;
        }
        String template = htmlTemplate;
        if (template == null) {
            Object loaded;
            try {
                InputStream stream = context.getApplicationContext().getAssets().open("companion.html");
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8), 8192);
                try {
                    loaded = MathUtils2.readText(reader);
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        CloseableUtils.closeFinally(reader, e);
                    }
                }
                reader.close();
            } catch (Throwable e) {
                loaded = new Failure(e);
            }
            template = (String) (loaded instanceof Failure ? null : loaded);
            if (template != null) {
                htmlTemplate = template;
            }
            if (template == null) {
                template = "<html><body>Redesk Companion</body></html>";
            }
        }
        byte[] bytes = StringUtils3.replace(template, "{{KEY}}", key, false).getBytes(StandardCharsets.UTF_8);
        cachedKey = key;
        cachedHtml = bytes;
        return bytes;
    }

    public static void installApk(Context context, BufferedInputStream in, HashMap headers, OutputStream out)
            throws IOException, JSONException {
        // compareAndSet flips the flag only if it was false, so a second concurrent upload gets
        // 409 at once. The finally below releases the flag even when receiving throws.
        AtomicBoolean busy = uploadBusy;
        if (!busy.compareAndSet(false, true)) {
            JSONObject response = new JSONObject().put("", false)
                    .put("msg",
                    "\u0423\u0436\u0435 \u0438\u0434\u0451\u0442 \u043f\u0435\u0440\u0435\u0434\u0430\u0447\u0430 \u0434\u0440\u0443\u0433\u043e\u0433\u043e APK \u2014 \u043f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435");
            sendJson(out, response, 409);
            return;
        }
        try {
            receiveApk(context, in, headers, out);
        } finally {
            busy.set(false);
        }
    }

    /**
     * Receives the upload body into the cache directory, checks it and hands it to
     * PackageInstaller. A missing or unreadable Content-Length counts as 0, and more than
     * 262,144,000 bytes (250 MiB) is refused. Each outcome updates the apk status fields and
     * replies with JSON: 400 for a bad file, an unreadable manifest or the launcher's own
     * packages, 500 when the install session fails, and 200 when the user must confirm or grant
     * permission.
     */
    public static void receiveApk(Context context, BufferedInputStream in, HashMap headers, OutputStream out)
            throws IOException, JSONException {
        String lengthHeader = (String) headers.get("content-length");
        Long parsedLength;
        long contentLength;
        if (lengthHeader != null && (parsedLength = SafeParser.parseLongOrNull(lengthHeader)) != null) {
            contentLength = parsedLength;
        } else {
            contentLength = 0L;
        }
        String versionName = "";
        if (contentLength > 0L && contentLength <= 262144000L) {
            File dir = new File(context.getApplicationContext().getCacheDir(), "sideload");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Leftover uploads in the sideload folder are deleted first. uploadBusy keeps any
            // other APK upload out of the folder meanwhile.
            File[] previous = dir.listFiles();
            if (previous != null) {
                for (File old : previous) {
                    try {
                        old.delete();
                    } catch (Throwable e) {
                    }
                }
            }
            // Millis plus the counter keeps names distinct; for example, millis 1000 and counter 7
            // give upload-1000-7.apk.
            File apk = new File(dir, "upload-" + System.currentTimeMillis() + "-" + uploadCounter.incrementAndGet()
                    + ".apk");
            // The status becomes uploading before any byte is read, so a state request during the
            // transfer reports it.
            setApkStatus("uploading", "\u041f\u0440\u0438\u0451\u043c APK \u043d\u0430 \u0422\u0412\u2026", "", "");
            byte[] magic = new byte[4];
            int magicLength = 0;
            long received = 0L;
            Object written;
            try {
                FileOutputStream file = new FileOutputStream(apk);
                try {
                    byte[] buffer = new byte[32768];
                    // Reads exactly contentLength bytes, never more, and copies the first four
                    // bytes aside for the signature check.
                    while (received < contentLength) {
                        int read = in.read(buffer, 0, (int) Math.min(32768L, contentLength - received));
                        if (read <= 0) {
                            break;
                        }
                        if (magicLength < 4) {
                            int count = Math.min(read, 4 - magicLength);
                            System.arraycopy(buffer, 0, magic, magicLength, count);
                            magicLength += count;
                        }
                        file.write(buffer, 0, read);
                        received += (long) read;
                    }
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        CloseableUtils.closeFinally(file, e);
                    }
                }
                file.close();
                written = Boolean.TRUE;
            } catch (Throwable e) {
                written = new Failure(e);
            }
            // The upload must be complete and start with the ZIP signature "PK\3\4".
            if ((Boolean) (written instanceof Failure ? Boolean.FALSE : written) && received == contentLength
                    && magicLength == 4 && magic[0] == 80 && magic[1] == 75 && magic[2] == 3 && magic[3] == 4) {
                PackageManager packageManager = context.getPackageManager();
                Object archive;
                try {
                    // Parses the manifest of the uploaded archive. A null result or an error leads
                    // to the 400 reply further down.
                    archive = packageManager.getPackageArchiveInfo(apk.getPath(), 0);
                } catch (Throwable e) {
                    archive = new Failure(e);
                }
                String label = null;
                PackageInfo info = (PackageInfo) (archive instanceof Failure ? null : archive);
                String packageName;
                if (info != null) {
                    packageName = info.packageName;
                } else {
                    packageName = null;
                }
                if (packageName == null) {
                    packageName = "";
                }
                if (info != null && !StringUtils.isBlank(packageName)) {
                    // The launcher's own package names are refused with 400 and the file is
                    // deleted.
                    if (!packageName.equals("ru.brivotra.launcher") && !packageName.equals("ru.redesk.launcher")) {
                        Object appLabel;
                        try {
                            ApplicationInfo applicationInfo = info.applicationInfo;
                            if (applicationInfo != null) {
                                // Pointing sourceDir and publicSourceDir at the uploaded file lets
                                // getApplicationLabel read the label from the archive's resources.
                                // A blank or missing label falls back to the package name.
                                applicationInfo.sourceDir = apk.getPath();
                                applicationInfo.publicSourceDir = apk.getPath();
                                CharSequence applicationLabel = packageManager.getApplicationLabel(applicationInfo);
                                if (applicationLabel != null) {
                                    appLabel = applicationLabel.toString();
                                } else {
                                    appLabel = null;
                                }
                            } else {
                                appLabel = null;
                            }
                        } catch (Throwable e) {
                            appLabel = new Failure(e);
                        }
                        String resolvedLabel = (String) (appLabel instanceof Failure ? null : appLabel);
                        if (resolvedLabel != null) {
                            if (!StringUtils.isBlank(resolvedLabel)) {
                                label = resolvedLabel;
                            }
                            if (label == null) {
                                label = packageName;
                            }
                        } else {
                            label = packageName;
                        }
                        if (info.versionName != null) {
                            versionName = info.versionName;
                        }
                        // Without permission to install unknown apps, the file is deleted and this
                        // app's settings screen opens on the TV. The flag 268435456 is
                        // FLAG_ACTIVITY_NEW_TASK, needed to start an activity from a non-activity
                        // context. The phone gets 200 with needPermission true and has to send the
                        // APK again.
                        if (!packageManager.canRequestPackageInstalls()) {
                            apk.delete();
                            try {
                                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                                        Uri.parse("package:" + context.getPackageName())).addFlags(268435456);
                                context.startActivity(intent);
                            } catch (Throwable e) {
                            }
                            setApkStatus("error",
                                    "\u041d\u0430 \u044d\u043a\u0440\u0430\u043d\u0435 \u0422\u0412 \u043e\u0442\u043a\u0440\u044b\u043b\u043e\u0441\u044c \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u0435 \u043d\u0430 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0443 \u2014 \u0432\u043a\u043b\u044e\u0447\u0438\u0442\u0435 \u0435\u0433\u043e \u0434\u043b\u044f Redesk \u0438 \u043e\u0442\u043f\u0440\u0430\u0432\u044c\u0442\u0435 APK \u0441\u043d\u043e\u0432\u0430",
                                    label, packageName);
                            JSONObject response = new JSONObject().put("", false).put("needPermission", true)
                                    .put("msg",
                                    "\u041d\u0430 \u044d\u043a\u0440\u0430\u043d\u0435 \u0422\u0412 \u043e\u0442\u043a\u0440\u044b\u043b\u043e\u0441\u044c \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u0435 \u043d\u0430 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0443 \u2014 \u0432\u043a\u043b\u044e\u0447\u0438\u0442\u0435 \u0435\u0433\u043e \u0434\u043b\u044f Redesk \u0438 \u043e\u0442\u043f\u0440\u0430\u0432\u044c\u0442\u0435 APK \u0441\u043d\u043e\u0432\u0430")
                                    .put("label", label).put("pkg", packageName);
                            sendJson(out, response, 200);
                            return;
                        }
                        Object installResult;
                        try {
                            PackageInstaller installer = packageManager.getPackageInstaller();
                            // Mode 1 is MODE_FULL_INSTALL. The package name and total size are
                            // declared before any data is written.
                            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(1);
                            params.setAppPackageName(packageName);
                            params.setSize(apk.length());
                            int sessionId = installer.createSession(params);
                            boolean committed = false;
                            try {
                                PackageInstaller.Session session = installer.openSession(sessionId);
                                try {
                                    // The whole file is copied into the session and fsync'd before
                                    // the commit.
                                    OutputStream sessionOut = session.openWrite("sideload.apk", 0L, apk.length());
                                    try {
                                        FileInputStream apkIn = new FileInputStream(apk);
                                        try {
                                            StringUtils2.copyTo(apkIn, sessionOut, 32768);
                                        } catch (Throwable e) {
                                            try {
                                                throw e;
                                            } finally {
                                                CloseableUtils.closeFinally(apkIn, e);
                                            }
                                        }
                                        apkIn.close();
                                        session.fsync(sessionOut);
                                    } catch (Throwable e) {
                                        try {
                                            throw e;
                                        } finally {
                                            CloseableUtils.closeFinally(sessionOut, e);
                                        }
                                    }
                                    sessionOut.close();
                                    // The result broadcast goes to InstallReceiver with label,
                                    // package and path extras. Using sessionId as the request code
                                    // keeps PendingIntents of different sessions apart. 0x8000000
                                    // is FLAG_UPDATE_CURRENT, and from API 31 on FLAG_MUTABLE
                                    // (33554432) is added so the installer can put its status
                                    // extras into the intent.
                                    Intent intent = new Intent(context, PhoneCompanion.InstallReceiver.class)
                                            .setAction("ru.redesk.launcher.PHONE_APK_INSTALL")
                                            .putExtra("label", label)
                                            .putExtra("pkg", packageName)
                                            .putExtra("path", apk.getPath());
                                    session.commit(PendingIntent.getBroadcast(context, sessionId, intent,
                                            (Build.VERSION.SDK_INT >= 31 ? 33554432 : 0) | 0x8000000)
                                            .getIntentSender());
                                    committed = true;
                                } catch (Throwable e) {
                                    try {
                                        throw e;
                                    } finally {
                                        CloseableUtils.closeFinally(session, e);
                                    }
                                }
                                session.close();
                            } catch (Throwable e) {
                                // A session that was never committed is abandoned.
                                if (!committed) {
                                    try {
                                        installer.abandonSession(sessionId);
                                    } catch (Throwable ignored) {
                                    }
                                }
                                throw e;
                            }
                            installResult = Unit.INSTANCE;
                        } catch (Throwable e) {
                            installResult = new Failure(e);
                        }
                        Throwable failure = Result2.exceptionOrNull(installResult);
                        // The local copy is deleted whether or not the session was committed.
                        try {
                            apk.delete();
                        } catch (Throwable e) {
                        }
                        if (failure != null) {
                            String message = failure.getMessage();
                            String text = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u0449\u0438\u043a: "
                                    .concat(message == null ? "" : message);
                            setApkStatus("error", text, label, packageName);
                            JSONObject response = new JSONObject().put("", false).put("msg", text);
                            sendJson(out, response, 500);
                            return;
                        }
                        // The version is appended to the label used in the status and the reply;
                        // for example, Player and 2.1 become Player 2.1.
                        if (!StringUtils.isBlank(versionName)) {
                            label = StringConcat.concat(label, " ", versionName);
                        }
                        String text = StringConcat.concat("\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u0435 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0443 \u00ab",
                                label, "\u00bb \u043d\u0430 \u044d\u043a\u0440\u0430\u043d\u0435 \u0422\u0412");
                        // pending_user marks that the install now waits for the user to confirm on
                        // the TV.
                        setApkStatus("pending_user", text, label, packageName);
                        JSONObject response = new JSONObject().put("", true).put("label", label)
                                .put("pkg", packageName).put("msg", text);
                        sendJson(out, response, 200);
                        return;
                    }
                    apk.delete();
                    setApkStatus("error",
                            "\u0414\u043b\u044f \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f Redesk \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0439\u0442\u0435 \u0440\u0430\u0437\u0434\u0435\u043b \u00ab\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f\u00bb \u0432 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430\u0445 \u0422\u0412",
                            "Redesk", packageName);
                    JSONObject response = new JSONObject().put("", false)
                            .put("msg",
                            "\u0414\u043b\u044f \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f Redesk \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0439\u0442\u0435 \u0440\u0430\u0437\u0434\u0435\u043b \u00ab\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f\u00bb \u0432 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430\u0445 \u0422\u0412");
                    sendJson(out, response, 400);
                    return;
                }
                apk.delete();
                setApkStatus("error",
                        "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u0440\u043e\u0447\u0438\u0442\u0430\u0442\u044c \u043c\u0430\u043d\u0438\u0444\u0435\u0441\u0442 APK \u2014 \u0444\u0430\u0439\u043b \u043f\u043e\u0432\u0440\u0435\u0436\u0434\u0451\u043d",
                        "", "");
                JSONObject response = new JSONObject().put("", false)
                        .put("msg",
                        "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u0440\u043e\u0447\u0438\u0442\u0430\u0442\u044c \u043c\u0430\u043d\u0438\u0444\u0435\u0441\u0442 APK \u2014 \u0444\u0430\u0439\u043b \u043f\u043e\u0432\u0440\u0435\u0436\u0434\u0451\u043d");
                sendJson(out, response, 400);
                return;
            }
            apk.delete();
            setApkStatus("error",
                    "\u0424\u0430\u0439\u043b \u043d\u0435 \u044f\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u043c APK \u0438\u043b\u0438 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0430 \u043f\u0440\u0435\u0440\u0432\u0430\u043b\u0430\u0441\u044c",
                    "", "");
            JSONObject response = new JSONObject().put("", false)
                    .put("msg",
                    "\u0424\u0430\u0439\u043b \u043d\u0435 \u044f\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u044b\u043c APK \u0438\u043b\u0438 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0430 \u043f\u0440\u0435\u0440\u0432\u0430\u043b\u0430\u0441\u044c");
            sendJson(out, response, 400);
            return;
        }
        String error;
        // Reached for a length of 0 or less, or above the limit, each getting its own message.
        if (contentLength > 262144000L) {
            error = "APK \u0431\u043e\u043b\u044c\u0448\u0435 \u043b\u0438\u043c\u0438\u0442\u0430 250 \u041c\u0411";
        } else {
            error = "\u041f\u0443\u0441\u0442\u043e\u0439 \u0444\u0430\u0439\u043b APK";
        }
        setApkStatus("error", error, "", "");
        JSONObject response = new JSONObject().put("", false).put("msg", error);
        sendJson(out, response, 400);
    }

    /**
     * Serves one HTTP request on the socket and then closes it. It reads with a 30-second timeout
     * and limits headers to 64 lines and 32,768 bytes (readLine caps each line at 8,192),
     * answering 431 when a limit is exceeded. It drops the connection without a reply when the
     * launcher is locked or restricted, or when the request line is malformed. Fonts are served
     * before the key check, and every other route needs the key.
     */
    public static void handleClient(Context context, Socket socket)
            throws IOException, InterruptedException, JSONException {
        try {
            CompanionServer server = INSTANCE;
            try {
                request: {
                    socket.setSoTimeout(30000);
                    BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
                    OutputStream out = socket.getOutputStream();
                    HashMap headers = new HashMap<>();
                    String requestLine;
                    try {
                        requestLine = readLine(in);
                        if (requestLine == null) {
                            break request;
                        }
                        // Each line is counted with 2 extra bytes for its CRLF, so a 40-character
                        // request line starts the total at 42.
                        int headerBytes = requestLine.length() + 2;
                        int headerCount = 0;
                        while (true) {
                            // A blank line or end of stream ends the header block.
                            String header = readLine(in);
                            if (header == null || header.length() == 0) {
                                break;
                            }
                            headerCount++;
                            headerBytes += header.length() + 2;
                            if (headerCount > 64 || headerBytes > 32768) {
                                throw new HeaderTooLargeException();
                            }
                            // Header names are trimmed and lowercased. Lines without a colon, or
                            // starting with one, are skipped, and a repeated header keeps its last
                            // value.
                            int colon = StringUtils.indexOfChar(header, ':', 0, 6);
                            if (colon > 0) {
                                String name = StringUtils.trim(header.substring(0, colon)).toString()
                                        .toLowerCase(Locale.ROOT);
                                headers.put(name, StringUtils.trim(header.substring(colon + 1)).toString());
                            }
                        }
                    } catch (HeaderTooLargeException e) {
                        try {
                            byte[] bytes = "Request Header Fields Too Large".getBytes(TextCharsets.UTF_8);
                            sendResponse(out, 431, "text/plain", bytes);
                        } catch (Throwable ignored) {
                        }
                        break request;
                    }
                    // When locked or restricted, the socket is closed without any response, even
                    // after the headers were read.
                    if (StringUtils2.locked || StringUtils2.restricted) {
                        break request;
                    }
                    List parts = StringUtils.split(requestLine, new char[]{});
                    // At least a method and a target are needed, otherwise the connection is
                    // closed without a reply.
                    if (parts.size() < 2) {
                        break request;
                    }
                    String method = ((String) parts.get(0)).toUpperCase(Locale.ROOT);
                    String target = (String) parts.get(1);
                    // The path is everything before the first ?, and the query is everything after
                    // it.
                    String path = StringUtils.substringBefore(target, '?');
                    Map query = parseQuery(StringUtils.substringAfterOrEmpty(target, '?', ""));
                    // Fonts are served without the access key.
                    if (method.equals("GET") && StringUtils3.startsWith(path, "/fonts/", false)) {
                        // The weight is the text after /fonts/manrope- with a suffix removed. It
                        // must be in manropeWeights, otherwise the reply is 404.
                        String weight = StringUtils.removeSuffix(StringUtils.substringAfter(path, "/fonts/manrope-"), "");
                        byte[] font = null;
                        if (manropeWeights.contains(weight)) {
                            Object loaded;
                            try {
                                InputStream fontIn = context.getAssets().open("fonts/manrope/Manrope-" + weight + "");
                                try {
                                    loaded = StringUtils2.readAllBytes(fontIn);
                                } catch (Throwable e) {
                                    try {
                                        throw e;
                                    } finally {
                                        CloseableUtils.closeFinally(fontIn, e);
                                    }
                                }
                                fontIn.close();
                            } catch (Throwable e) {
                                loaded = new Failure(e);
                            }
                            font = (byte[]) (loaded instanceof Failure ? null : loaded);
                        }
                        if (font == null) {
                            sendResponse(out, 404, "text/plain", new byte[0]);
                            break request;
                        }
                        // Fonts may be cached for a day (86,400 seconds), unlike the no-store
                        // replies used elsewhere.
                        String head = "HTTP/1.1 200 OK\r\nContent-Type: font/ttf\r\nContent-Length: " + font.length
                                + "\r\nCache-Control: public, max-age=86400\r\nConnection: close\r\n\r\n";
                        out.write(head.getBytes(StandardCharsets.US_ASCII));
                        out.write(font);
                        out.flush();
                        break request;
                    }
                    // getAccessKey generates and stores a key on first use, so this call never
                    // returns null.
                    String accessKey = getAccessKey(context);
                    String providedKey = (String) query.get("");
                    if (providedKey == null) {
                        providedKey = (String) headers.get("x-key");
                        if (providedKey == null) {
                            providedKey = "";
                        }
                    }
                    // The key is taken from the query, else from the x-key header, else empty. It
                    // is compared as UTF-8 bytes with MessageDigest.isEqual, and a mismatch gets
                    // 403 with a plain-text message.
                    if (!MessageDigest.isEqual(providedKey.getBytes(StandardCharsets.UTF_8),
                            accessKey.getBytes(StandardCharsets.UTF_8))) {
                        byte[] bytes = "\u041d\u0435\u0432\u0435\u0440\u043d\u044b\u0439 \u043a\u043b\u044e\u0447 \u0434\u043e\u0441\u0442\u0443\u043f\u0430. \u041e\u0442\u0441\u043a\u0430\u043d\u0438\u0440\u0443\u0439\u0442\u0435 QR-\u043a\u043e\u0434 \u0441 \u0422\u0412."
                                .getBytes(TextCharsets.UTF_8);
                        sendResponse(out, 403, "text/plain; charset=utf-8", bytes);
                        break request;
                    }
                    // The page has the key substituted into it, so the calls it makes later can
                    // send the key back.
                    if (method.equals("GET") && (path.equals("/") || path.equals(""))) {
                        sendResponse(out, 200, "text/html; charset=utf-8", loadPageHtml(context, accessKey));
                        break request;
                    }
                    if (method.equals("GET") && path.equals("/api/state")) {
                        sendJson(out, server.buildState(context), 200);
                        break request;
                    }
                    if (method.equals("GET") && path.equals("/api/wall-current")) {
                        byte[] wallpaper = server.loadWallpaper(context);
                        if (wallpaper != null) {
                            sendResponse(out, 200, detectMime(wallpaper), wallpaper);
                            break request;
                        }
                        sendResponse(out, 404, "text/plain", new byte[0]);
                        break request;
                    }
                    if (method.equals("GET") && path.equals("/api/wall-thumb")) {
                        String id = (String) query.get("");
                        byte[] thumb = server.loadThumbnail(context, id != null ? id : "");
                        if (thumb != null) {
                            sendResponse(out, 200, detectMime(thumb), thumb);
                            break request;
                        }
                        sendResponse(out, 404, "text/plain", new byte[0]);
                        break request;
                    }
                    if (method.equals("GET") && path.equals("/api/photo-file")) {
                        String name = (String) query.get("name");
                        if (name == null) {
                            name = "";
                        }
                        // The name must match PHOTO_NAME_PATTERN in full before it is joined to
                        // the photo folder.
                        if (!PHOTO_NAME_PATTERN.matchesAll(name)) {
                            sendResponse(out, 400, "text/plain", "".getBytes(TextCharsets.UTF_8));
                            break request;
                        }
                        File file = new File(getPhotoDir(context), name);
                        if (!file.isFile()) {
                            sendResponse(out, 404, "text/plain", new byte[0]);
                            break request;
                        }
                        String fileName = file.getName();
                        String extension = "";
                        int dot = StringUtils.lastIndexOfChar(fileName, '.', 6);
                        if (dot != -1) {
                            extension = fileName.substring(dot + 1, fileName.length());
                        }
                        String lowerExtension = extension.toLowerCase(Locale.ROOT);
                        // png gets image/png, and jpg and jpeg fall through to image/jpeg.
                        String mime = lowerExtension.equals("png") ? "image/png"
                                : lowerExtension.equals("") ? ""
                                : "image/jpeg";
                        sendFile(out, mime, file);
                        break request;
                    }
                    if (method.equals("GET") && path.equals("/api/backup")) {
                        // The backup is indented by 2 spaces and sent with an attachment
                        // disposition, so the browser downloads it as a file.
                        byte[] body = buildBackup(context).toString(2).getBytes(StandardCharsets.UTF_8);
                        String head = "HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Disposition: attachment; filename=\"redesk-backup.json\"\r\nContent-Length: "
                                + body.length
                                + "\r\nConnection: close\r\n\r\n";
                        out.write(head.getBytes(StandardCharsets.US_ASCII));
                        out.write(body);
                        out.flush();
                        break request;
                    }
                    if (method.equals("POST") && path.equals("/api/photo")) {
                        receivePhoto(context, in, headers, out);
                        break request;
                    }
                    if (method.equals("POST") && path.equals("/api/install-apk")) {
                        // APK uploads can take long, so the read timeout rises to 180 seconds for
                        // this request only.
                        socket.setSoTimeout(180000);
                        installApk(context, in, headers, out);
                        break request;
                    }
                    if (method.equals("POST") && path.equals("/api/photo-delete")) {
                        // all set to true deletes every photo that listPhotos returns. Otherwise
                        // only a name matching the pattern is deleted, and the reply is the same
                        // either way.
                        JSONObject body = readJsonBody(in, headers, 65536);
                        if (body.optBoolean("all", false)) {
                            Iterator photoIterator = listPhotos(context).iterator();
                            while (photoIterator.hasNext()) {
                                ((File) photoIterator.next()).delete();
                            }
                            notifyUiChanged(context);
                        } else {
                            String name = body.optString("name");
                            if (PHOTO_NAME_PATTERN.matchesAll(name)) {
                                new File(getPhotoDir(context), name).delete();
                                notifyUiChanged(context);
                            }
                        }
                        sendJson(out, new JSONObject().put("", true), 200);
                        break request;
                    }
                    if (method.equals("POST") && path.equals("/api/set")) {
                        applySetting(context, readJsonBody(in, headers, 65536));
                        sendJson(out, new JSONObject().put("", true), 200);
                        break request;
                    }
                    if (method.equals("POST") && path.equals("/api/apps")) {
                        applyAppChange(context, readJsonBody(in, headers, 65536));
                        sendJson(out, new JSONObject().put("", true), 200);
                        break request;
                    }
                    if (method.equals("POST") && path.equals("/api/config")) {
                        Pair2 result = applyConfig(context, readJsonBody(in, headers, 65536));
                        boolean success = (Boolean) result.first;
                        String message = (String) result.second;
                        sendJson(out, new JSONObject().put("", success).put("msg", message), 200);
                        break request;
                    }
                    if (method.equals("POST") && path.equals("/api/restore")) {
                        // Restore bodies may be up to 2,097,152 bytes (2 MiB), while the other
                        // JSON routes stop at 65,536.
                        String message = restoreBackup(context, readJsonBody(in, headers, 2097152));
                        sendJson(out, new JSONObject().put("", true).put("msg", message), 200);
                        break request;
                    }
                    if (method.equals("POST") && path.equals("/api/open-url")) {
                        String url = readJsonBody(in, headers, 65536).optString("url");
                        String message = openUrl(context, url);
                        sendJson(out, new JSONObject().put("", StringUtils3.startsWith(message, "", false))
                                .put("msg", message), 200);
                        break request;
                    }
                    sendResponse(out, 404, "text/plain", "Not found".getBytes(TextCharsets.UTF_8));
                }
            } catch (Throwable e) {
                // On any error the socket is closed through closeFinally and the error is
                // rethrown. The outer catch passes it on unchanged through sneakyThrow.
                try {
                    throw e;
                } finally {
                    CloseableUtils.closeFinally(socket, e);
                }
            }
            socket.close();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Stores one uploaded image as the new photo wallpaper. The body needs a Content-Length
     * between 1 and 18,874,368 bytes (18 MiB), otherwise the reply is 400 with err size. It is
     * written to a temporary file, and its format is found from the first 12 bytes. An unknown
     * format deletes the file and replies 400 with err format.
     */
    public static void receivePhoto(Context context, BufferedInputStream in, HashMap headers, OutputStream out)
            throws IOException, JSONException {
        String lengthHeader = (String) headers.get("content-length");
        Integer parsedLength;
        int contentLength;
        if (lengthHeader != null && (parsedLength = SafeParser.parseIntRadix(10, lengthHeader)) != null) {
            contentLength = parsedLength;
        } else {
            contentLength = 0;
        }
        if (contentLength > 0 && contentLength <= 18874368) {
            // Multiplies millis by 1000 and adds the counter masked to 0..1023, so up to 1024
            // uploads in one millisecond get distinct stamps. For example, millis 5 with counter
            // 1025 gives 5 * 1000 + 1 = 5001.
            long stamp = System.currentTimeMillis() * 1000L + (uploadCounter.incrementAndGet() & 0x3ff);
            File temp = new File(getPhotoDir(context), "upload-" + stamp + ".tmp");
            byte[] magic = new byte[12];
            int received = 0;
            Object written;
            try {
                FileOutputStream file = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[16384];
                    int magicLength = 0;
                    while (received < contentLength) {
                        int read = in.read(buffer, 0, Math.min(16384, contentLength - received));
                        if (read <= 0) {
                            break;
                        }
                        if (magicLength < 12) {
                            int count = Math.min(read, 12 - magicLength);
                            System.arraycopy(buffer, 0, magic, magicLength, count);
                            magicLength += count;
                        }
                        file.write(buffer, 0, read);
                        received += read;
                    }
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        CloseableUtils.closeFinally(file, e);
                    }
                }
                file.close();
                written = Boolean.TRUE;
            } catch (Throwable e) {
                written = new Failure(e);
            }
            boolean complete = (Boolean) (written instanceof Failure ? Boolean.FALSE : written);
            String extension = "";
            // Detects the image format from the first bytes of the upload.
            if (complete && received == contentLength && received > 12) {
                // Bodies of 12 bytes or fewer never reach this check. FF D8 starts JPEG data, 89
                // 50 starts PNG, and the third case looks for a RIFF container.
                byte first = magic[0];
                if (first == -1 && magic[1] == -40) {
                    extension = "jpg";
                } else if (first == -119 && magic[1] == 80) {
                    extension = "png";
                } else {
                    Charset charset;
                    if (new String(magic, 0, 4, charset = TextCharsets.UTF_8).equals("RIFF")
                            && new String(magic, 8, 4, charset).equals("")) {
                        extension = "";
                    }
                }
            }
            if (extension.length() == 0) {
                temp.delete();
                JSONObject response = new JSONObject().put("", false).put("err", "format");
                sendJson(out, response, 400);
                return;
            }
            List photos = listPhotos(context);
            // With 30 or more photos, everything after the first 29 in listPhotos order is
            // deleted, so adding this one leaves at most 30.
            if (photos.size() >= 30) {
                Iterator photoIterator = CollectionUtils.drop(photos, 29).iterator();
                while (photoIterator.hasNext()) {
                    ((File) photoIterator.next()).delete();
                }
            }
            File photo = new File(getPhotoDir(context), "phone-" + stamp + "." + extension);
            // renameTo can fail, so the fallback copies the file and then deletes the temporary
            // one.
            if (!temp.renameTo(photo)) {
                FileUtils.copyTo(temp, photo);
                temp.delete();
            }
            // The new photo becomes the background as phone: followed by the file name, the form
            // that loadWallpaper resolves.
            context.getApplicationContext().getSharedPreferences("home", 0).edit().putString("", "photo")
                    .putString("backgroundMode", "photo").putString("backgroundPhoto", "phone:" + photo.getName())
                    .apply();
            notifyUiChanged(context);
            // The count is read after the new file is in place, so it includes the new photo.
            JSONObject response = new JSONObject().put("", true).put("name", photo.getName())
                    .put("count", listPhotos(context).size());
            sendJson(out, response, 200);
            return;
        }
        JSONObject response = new JSONObject().put("", false).put("err", "size");
        sendJson(out, response, 400);
    }

    /**
     * Only data starting with the ASCII bytes RIFF gets the other type. Everything else, including
     * PNG data, is labeled image/jpeg.
     */
    public static String detectMime(byte[] bytes) {
        if (bytes.length >= 4 && bytes[0] == 82 && bytes[1] == 73 && bytes[2] == 70 && bytes[3] == 70) {
            return "";
        }
        return "image/jpeg";
    }

    /**
     * Stays off until the enabled flag in the phone-upload preferences is set to true.
     */
    public static boolean isEnabled(Context context) {
        return context.getApplicationContext().getSharedPreferences("phone-upload", 0).getBoolean("enabled", false);
    }

    /**
     * Prefix test against names of tunnel, point-to-point, cellular, dummy and container
     * interfaces, such as ppp, utun, rmnet, docker and veth. getCompanionUrl skips matching
     * interfaces when picking an address.
     */
    public static boolean isVirtualInterface(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return StringUtils3.startsWith(lower, "", false) || StringUtils3.startsWith(lower, "", false)
                || StringUtils3.startsWith(lower, "ppp", false)
                || StringUtils3.startsWith(lower, "", false) || StringUtils3.startsWith(lower, "utun", false)
                || StringUtils3.startsWith(lower, "xray", false)
                || StringUtils3.startsWith(lower, "rmnet", false) || StringUtils3.startsWith(lower, "", false)
                || StringUtils3.startsWith(lower, "dummy", false)
                || StringUtils3.startsWith(lower, "", false) || StringUtils3.startsWith(lower, "ipsec", false)
                || StringUtils3.startsWith(lower, "", false)
                || StringUtils3.startsWith(lower, "docker", false) || StringUtils3.startsWith(lower, "virbr", false)
                || StringUtils3.startsWith(lower, "veth", false)
                || StringUtils3.startsWith(lower, "", false) || StringUtils3.startsWith(lower, "", false);
    }

    /**
     * Returns the stored key when it has at least 16 characters, so a shorter stored value is
     * replaced. A new key is built from 12 bytes of SecureRandom, stored with apply and returned.
     */
    public static String getAccessKey(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("phone-upload", 0);
        String existing = null;
        String stored = prefs.getString("key", null);
        if (stored != null) {
            if (stored.length() >= 16) {
                existing = stored;
            }
            if (existing != null) {
                return existing;
            }
        }
        byte[] random = new byte[12];
        new SecureRandom().nextBytes(random);
        StringBuilder builder = new StringBuilder();
        builder.append((CharSequence) "");
        int count = 0;
        for (byte b : random) {
            if (++count > 1) {
                builder.append((CharSequence) "");
            }
            builder.append((CharSequence) String.format("", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
        }
        builder.append((CharSequence) "");
        String key = builder.toString();
        prefs.edit().putString("key", key).apply();
        return key;
    }

    /**
     * Lists files in the photo folder that pass CrashLogFileFilter, sorted with SortComparator2. A
     * folder that cannot be listed yields an empty list.
     */
    public static List listPhotos(Context context) {
        Object[] files = getPhotoDir(context).listFiles(new CrashLogFileFilter((byte) 1));
        if (files != null) {
            SortComparator2 comparator = new SortComparator2((byte) 6);
            if (files.length != 0) {
                files = Arrays.copyOf(files, files.length);
                if (files.length > 1) {
                    Arrays.sort(files, comparator);
                }
            }
            return Arrays.asList(files);
        }
        return EmptyList.INSTANCE;
    }

    public static String openUrl(Context context, String url) {
        if (Prefs.isKidsMode(context)) {
            return "\u041e\u0442\u043a\u0440\u044b\u0442\u0438\u0435 \u0441\u0441\u044b\u043b\u043e\u043a \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e \u0432 \u0434\u0435\u0442\u0441\u043a\u043e\u043c \u0440\u0435\u0436\u0438\u043c\u0435";
        }
        if (Prefs.isKidsMode(context)) {
            return "\u041d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e \u0432 \u0434\u0435\u0442\u0441\u043a\u043e\u043c \u0440\u0435\u0436\u0438\u043c\u0435";
        }
        String target = StringUtils.trim(url).toString();
        if (target.length() == 0) {
            return "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0441\u0441\u044b\u043b\u043a\u0443";
        }
        if (!StringUtils3.startsWith(target, "http://", false) && !StringUtils3.startsWith(target, "https://", false)) {
            target = "https://".concat(target);
        }
        Uri uri = Uri.parse(target);
        String host = uri.getHost();
        String hostName;
        if (host != null) {
            hostName = host.toLowerCase(Locale.ROOT);
        } else {
            hostName = null;
        }
        if (hostName == null) {
            hostName = "";
        }
        List segments = uri.getPathSegments();
        // Short and embedded video links are rewritten to the regular watch page.
        if (hostName.equals("") && !segments.isEmpty()) {
            target = "https://www.youtube.com/watch?v=" + segments.get(0);
        } else if (StringUtils3.endsWith(hostName, "youtube.com", false) && segments.size() >= 2
                && youtubePathKinds.contains(segments.get(0))) {
            // A link on the video domain whose first segment is in youtubePathKinds becomes a
            // watch URL; for example, /shorts/abc becomes watch?v=abc.
            target = "https://www.youtube.com/watch?v=" + segments.get(1);
        }
        String finalHost = Uri.parse(target).getHost();
        String finalHostName = "";
        if (finalHost != null) {
            finalHostName = finalHost.toLowerCase(Locale.ROOT);
        }
        boolean youtube = StringUtils3.endsWith(finalHostName, "youtube.com", false);
        EmptyList empty = EmptyList.INSTANCE;
        // Per-host lists of packages to try in order. The video domain has its own list, and
        // unknown hosts get none, which leaves the choice to whatever app handles the link.
        Iterable candidates = !youtube && !finalHostName.equals("")
                ? StringUtils3.endsWith(finalHostName, "kinopoisk.ru", false) ? ListUtils.listOf(new String[]{"ru.kinopoisk.tv", "ru.kinopoisk"})
                : StringUtils3.endsWith(finalHostName, "", false) ? MathUtils2.listOf("tv.okko.androidtv")
                : StringUtils3.endsWith(finalHostName, "", false) ? MathUtils2.listOf("")
                : StringUtils3.endsWith(finalHostName, "wink.ru", false) ? MathUtils2.listOf("")
                : StringUtils3.endsWith(finalHostName, "kion.ru", false) ? MathUtils2.listOf("")
                : StringUtils3.endsWith(finalHostName, "premier.one", false) ? MathUtils2.listOf("")
                : StringUtils3.endsWith(finalHostName, "twitch.tv", false) ? ListUtils.listOf(new String[]{"", "tv.twitch.android.app"})
                : StringUtils3.endsWith(finalHostName, "netflix.com", false) ? MathUtils2.listOf("com.netflix.ninja")
                : StringUtils3.endsWith(finalHostName, "plex.tv", false) ? MathUtils2.listOf("com.plexapp.android")
                : StringUtils3.endsWith(finalHostName, "spotify.com", false) ? MathUtils2.listOf("com.spotify.tv.android") : empty
                : ListUtils.listOf(new String[]{"org.smarttube.stable", "org.smarttube.beta", "com.google.android.youtube.tv",
                "com.google.android.youtube"});
        Set locked;
        if (Prefs.hasLockedApps(context)) {
            locked = Prefs.getLockedApps(context);
        } else {
            locked = EmptySet.INSTANCE;
        }
        PackageManager packageManager = context.getPackageManager();
        Iterator candidateIterator = candidates.iterator();
        Object candidate;
        Object packageInfo;
        // Stops at the first candidate whose package info loads, which is the first installed one.
        // candidate is null when none is installed.
        do {
            if (!candidateIterator.hasNext()) {
                candidate = null;
                break;
            }
            candidate = candidateIterator.next();
            try {
                packageInfo = packageManager.getPackageInfo((String) candidate, 0);
            } catch (Throwable e) {
                packageInfo = new Failure(e);
            }
        } while (packageInfo instanceof Failure);
        String installed = (String) candidate;
        // A locked entry equal to the package, or starting with the package followed by /, refuses
        // the link.
        if (installed != null && !locked.isEmpty()) {
            for (String entry : (Set<String>) locked) {
                if (!StringUtils2.equalsNullSafe(entry, installed)
                        && !StringUtils3.startsWith(entry, installed.concat("/"), false)) {
                    continue;
                }
                return "\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u0437\u0430\u0449\u0438\u0449\u0435\u043d\u043e PIN-\u043a\u043e\u0434\u043e\u043c \u043d\u0430 \u0422\u0412";
            }
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(target)).addFlags(268435456);
        Object result = "\u041e\u0442\u043a\u0440\u044b\u0442\u043e \u043d\u0430 \u0422\u0412";
        // The chosen app is tried explicitly. If that start fails, the package is cleared and the
        // generic path below runs.
        if (installed != null) {
            intent.setPackage(installed);
            Object started;
            try {
                context.startActivity(intent);
                started = Boolean.TRUE;
            } catch (Throwable e) {
                started = new Failure(e);
            }
            if ((Boolean) (started instanceof Failure ? Boolean.FALSE : started)) {
                return "\u041e\u0442\u043a\u0440\u044b\u0442\u043e \u043d\u0430 \u0422\u0412";
            }
            intent.setPackage(null);
        }
        // With locked apps present, resolution with MATCH_DEFAULT_ONLY (65536) is checked first,
        // and a locked default handler refuses the link. Then all handlers are queried, and the
        // link is refused when each one is locked. If the query fails or finds none, the start is
        // attempted anyway.
        if (!locked.isEmpty()) {
            Object resolved;
            try {
                ResolveInfo info = packageManager.resolveActivity(intent, 65536);
                if (info != null) {
                    ActivityInfo activityInfo = info.activityInfo;
                    if (activityInfo != null) {
                        resolved = activityInfo.packageName;
                    } else {
                        resolved = null;
                    }
                } else {
                    resolved = null;
                }
            } catch (Throwable e) {
                resolved = new Failure(e);
            }
            String resolvedPackage = (String) (resolved instanceof Failure ? null : resolved);
            ValueMapper isLocked = new ValueMapper(locked, (byte) 7);
            if (resolvedPackage != null && (Boolean) isLocked.invoke(resolvedPackage)) {
                return "\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u0437\u0430\u0449\u0438\u0449\u0435\u043d\u043e PIN-\u043a\u043e\u0434\u043e\u043c \u043d\u0430 \u0422\u0412";
            }
            Object handlers;
            try {
                Iterable infos = packageManager.queryIntentActivities(intent, 65536);
                ArrayList packages = new ArrayList<>();
                for (ResolveInfo info : (Iterable<ResolveInfo>) infos) {
                    ActivityInfo activityInfo = info.activityInfo;
                    String handlerPackage;
                    if (activityInfo != null) {
                        handlerPackage = activityInfo.packageName;
                    } else {
                        handlerPackage = null;
                    }
                    if (handlerPackage != null) {
                        packages.add(handlerPackage);
                    }
                }
                handlers = CollectionUtils.toList(CollectionUtils.toMutableSet(packages));
            } catch (Throwable e) {
                handlers = new Failure(e);
            }
            List handlerPackages = (List) (!(handlers instanceof Failure) ? handlers : empty);
            // The link is refused when every app that can open it is locked.
            if (!handlerPackages.isEmpty()) {
                if (handlerPackages.isEmpty()) {
                    return "\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u0437\u0430\u0449\u0438\u0449\u0435\u043d\u043e PIN-\u043a\u043e\u0434\u043e\u043c \u043d\u0430 \u0422\u0412";
                }
                Iterator handlerIterator = handlerPackages.iterator();
                do {
                    if (!handlerIterator.hasNext()) {
                        return "\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u0437\u0430\u0449\u0438\u0449\u0435\u043d\u043e PIN-\u043a\u043e\u0434\u043e\u043c \u043d\u0430 \u0422\u0412";
                    }
                } while ((Boolean) isLocked.invoke(handlerIterator.next()));
            }
        }
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            result = new Failure(e);
        }
        // result keeps the success message unless startActivity threw, in which case a failure
        // message is returned.
        return (String) (Result2.exceptionOrNull(result) != null
                ? "\u041d\u0430 \u0422\u0412 \u043d\u0435\u0442 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u0434\u043b\u044f \u044d\u0442\u043e\u0439 \u0441\u0441\u044b\u043b\u043a\u0438"
                : result);
    }

    public static String getCompanionUrl(Context context) {
        String address;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                int bestScore = -1;
                address = "";
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                        String name = networkInterface.getName();
                        if (name == null) {
                            name = "";
                        }
                        String lowerName = name.toLowerCase(Locale.ROOT);
                        if (!isVirtualInterface(lowerName)) {
                            boolean preferred = StringUtils3.startsWith(lowerName, "wlan", false)
                                    || StringUtils3.startsWith(lowerName, "", false)
                                    || StringUtils3.startsWith(lowerName, "", false);
                            Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                            while (addresses.hasMoreElements()) {
                                InetAddress candidate = addresses.nextElement();
                                if (candidate instanceof Inet4Address && !candidate.isLoopbackAddress()
                                        && candidate.isSiteLocalAddress()) {
                                    String hostAddress = candidate.getHostAddress();
                                    if (hostAddress == null) {
                                        hostAddress = "";
                                    }
                                    // Prefers Wi-Fi interfaces and common home network ranges.
                                    int score = (preferred ? 100 : 0) + (StringUtils3.startsWith(hostAddress, "", false) ? 30
                                            : StringUtils3.startsWith(hostAddress, "10.", false) ? 20
                                            : StringUtils3.startsWith(hostAddress, "172.", false) ? 15 : 5);
                                    if (score > bestScore) {
                                        address = hostAddress;
                                        bestScore = score;
                                    }
                                }
                            }
                        }
                    }
                }
                if (address.length() <= 0) {
                    address = "";
                }
            } else {
                address = "";
            }
        } catch (Throwable e) {
            address = "";
        }
        // No usable address, an enumeration error or a stopped server (port 0) gives an empty
        // string.
        if (address.length() == 0 || port == 0) {
            return "";
        }
        return "http://" + address + ":" + port + "" + getAccessKey(context);
    }

    /**
     * Splits the query into pairs and URL-decodes names and values as UTF-8. A pair without =, or
     * with an empty name, is dropped. So is any pair that fails to decode, such as one ending in a
     * lone %.
     */
    public static Map parseQuery(String query) {
        Iterable pairs = StringUtils.split(query, new char[]{});
        ArrayList entries = new ArrayList<>();
        for (String pair : (Iterable<String>) pairs) {
            int separator = StringUtils.indexOfChar(pair, '=', 0, 6);
            Object entry = null;
            if (separator > 0) {
                Object decoded;
                try {
                    String name = URLDecoder.decode(pair.substring(0, separator), "UTF-8");
                    String value = URLDecoder.decode(pair.substring(separator + 1), "UTF-8");
                    decoded = new Pair2(name, value);
                } catch (Throwable e) {
                    decoded = new Failure(e);
                }
                if (!(decoded instanceof Failure)) {
                    entry = decoded;
                }
            }
            if (entry != null) {
                entries.add(entry);
            }
        }
        return MapUtils.toMap(entries);
    }

    /**
     * Creates the folder under the app's files directory on every call, so callers can write into
     * it directly.
     */
    public static File getPhotoDir(Context context) {
        File dir = new File(context.getApplicationContext().getFilesDir(), "phone");
        dir.mkdirs();
        return dir;
    }

    /**
     * Reads a JSON body of at most maxBytes and never returns null. A missing, unparsable, zero or
     * negative Content-Length yields an empty object. A declared length above maxBytes is cut, so
     * with the 65,536 limit a declared 100,000 reads 65,536 bytes, which then rarely parses. An
     * early end of stream keeps what arrived, and any parse failure returns an empty JSONObject.
     */
    public static JSONObject readJsonBody(BufferedInputStream in, HashMap headers, int maxBytes) throws IOException {
        String lengthHeader = (String) headers.get("content-length");
        int length = maxBytes;
        if (lengthHeader != null) {
            Integer parsedLength = SafeParser.parseIntRadix(10, lengthHeader);
            if (parsedLength != null) {
                int declared = parsedLength;
                if (declared <= length) {
                    length = declared;
                }
            } else {
                length = 0;
            }
        } else {
            length = 0;
        }
        String body;
        if (length > 0) {
            byte[] buffer = new byte[length];
            int total = 0;
            int read;
            for (; total < length; total += read) {
                read = in.read(buffer, total, length - total);
                if (read < 0) {
                    break;
                }
            }
            byte[] data = total != length ? Arrays.copyOf(buffer, total) : buffer;
            body = new String(data, StandardCharsets.UTF_8);
        } else {
            body = "{}";
        }
        Object parsed;
        try {
            parsed = new JSONObject(body);
        } catch (Throwable e) {
            parsed = new Failure(e);
        }
        JSONObject empty = new JSONObject();
        return (JSONObject) (parsed instanceof Failure ? empty : parsed);
    }

    /**
     * Reads one line byte by byte, ending at LF and dropping every CR, then decodes it as UTF-8.
     * End of stream returns null when nothing was read, and the partial line otherwise. More than
     * 8,192 bytes throws HeaderTooLargeException, which handleClient turns into a 431 reply.
     */
    public static String readLine(BufferedInputStream in) throws IOException, HeaderTooLargeException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        while (true) {
            int read = in.read();
            if (read < 0) {
                if (line.size() == 0) {
                    return null;
                }
                return line.toString("UTF-8");
            }
            if (read == 10) {
                return line.toString("UTF-8");
            }
            if (read != 13) {
                if (line.size() >= 8192) {
                    throw new HeaderTooLargeException();
                }
                line.write(read);
            }
        }
    }

    /**
     * Writes the status line, headers and body, then flushes. The reason phrase depends on the
     * status: 409, 431, 500, 403 and 404 have their own phrases, and any other non-200 code, for
     * example 400, gets Bad Request.
     */
    public static void sendResponse(OutputStream out, int status, String contentType, byte[] body) throws IOException {
        String header = "HTTP/1.1 " + status + " " + (status != 200
                ? status != 409
                ? status != 431
                ? status != 500 ? status != 403 ? status != 404 ? "Bad Request" : "Not Found" : "Forbidden" : "Internal Server Error"
                : "Request Header Fields Too Large" : "Conflict" : "") + "\r\nContent-Type: " + contentType
                + "\r\nContent-Length: " + body.length + "\r\nCache-Control: no-store\r\nConnection: close\r\n\r\n";
        out.write(header.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /**
     * Clears serverSocket and port before closing, so a later startServer sees no socket and may
     * start again. A call with no socket does nothing, and errors while closing are ignored.
     */
    public final synchronized void stopServer() {
        ServerSocket socket = serverSocket;
        if (socket == null) {
            return;
        }
        serverSocket = null;
        port = 0;
        try {
            socket.close();
        } catch (Throwable e) {
        }
    }

    /**
     * Double-checked locking: the unlocked read covers the common case, and the second read inside
     * the lock keeps two threads from each creating a loader. The loader gets the application
     * context.
     */
    public final WallpaperLoader getWallpaperLoader(Context context) {
        WallpaperLoader loader = wallpaperRepo;
        if (loader == null) {
            WallpaperLoader created;
            synchronized (this) {
                created = wallpaperRepo;
                if (created == null) {
                    created = new WallpaperLoader(Objects.requireNonNull(context.getApplicationContext()));
                    wallpaperRepo = created;
                }
            }
            return created;
        }
        return loader;
    }

    /**
     * Builds the /api/state snapshot: device name and version, theme and layout preferences,
     * clock, weather, news and music flags, sleep and calendar data, photos and wallpapers,
     * themes, home and other apps, TV inputs, the two integrations, and the APK install status.
     * Reads that may fail are wrapped, so a failing source yields a fallback value instead of
     * failing the request.
     */
    public final JSONObject buildState(Context context) throws JSONException {
        SharedPreferences home = context.getApplicationContext().getSharedPreferences("home", 0);
        Object deviceNameValue;
        try {
            deviceNameValue = Settings.Global.getString(context.getContentResolver(), "device_name");
        } catch (Throwable e) {
            deviceNameValue = new Failure(e);
        }
        // A blank, missing or unreadable device name falls back to Build.MODEL.
        String deviceName = (String) (deviceNameValue instanceof Failure ? null : deviceNameValue);
        if (deviceName != null) {
            if (StringUtils.isBlank(deviceName)) {
                deviceName = null;
            }
            if (deviceName == null) {
                deviceName = Build.MODEL;
            }
        } else {
            deviceName = Build.MODEL;
        }
        Object versionValue;
        try {
            versionValue = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            versionValue = new Failure(e);
        }
        String version = (String) (versionValue instanceof Failure ? "" : versionValue);
        JSONObject json = new JSONObject().put("deviceName", deviceName).put("version", version);
        json.put("", Prefs.getString(context, "")).put("depthScene", Prefs.getString(context, "depthScene"));
        JSONArray scenes = new JSONArray();
        List sceneList = DialogFactory.scenes;
        int sceneCount = sceneList.size();
        for (int i = 0; i < sceneCount; i++) {
            ThemeSpec scene = (ThemeSpec) sceneList.get(i);
            scenes.put(new JSONArray().put(scene.id).put(scene.title));
        }
        json.put("depthScenes", scenes);
        // Each flag has its own default when never stored. weatherWidget falls back to the stored
        // showWidgets value.
        json.put("layout", Prefs.getString(context, "layout"))
                .put("appsDisplay", Prefs.getString(context, "appsDisplay"))
                .put("controlsDisplay", Prefs.getString(context, "controlsDisplay"))
                .put("iconStyle", Prefs.getString(context, "iconStyle"))
                .put("iconSize", Prefs.getString(context, "iconSize"))
                .put("focusStyle", Prefs.getString(context, "focusStyle"))
                .put("material", Prefs.getString(context, "material"))
                .put("accent", Prefs.getString(context, "accent"))
                .put("dockGlass", Prefs.getString(context, "dockGlass"))
                .put("font", Prefs.getString(context, "font"))
                .put("bgMotion", Prefs.getString(context, "bgMotion"))
                .put("glow", Prefs.getBoolean(context, "glow", false))
                .put("showWatchNext", Prefs.getBoolean(context, "showWatchNext", true))
                .put("clockFormat", Prefs.getString(context, "clockFormat"))
                .put("clockDate", Prefs.getBoolean(context, "clockDate", false))
                .put("clockSec", Prefs.getBoolean(context, "clockSec", false))
                .put("clockSize", Prefs.getString(context, "clockSize"))
                .put("clockPos", Prefs.getString(context, "clockPos"))
                .put("showWeather", home.getBoolean("showWeather", true))
                .put("weatherUnit", Prefs.getString(context, "weatherUnit"))
                .put("weatherIcon", Prefs.getBoolean(context, "weatherIcon", false))
                .put("weatherWidget", home.getBoolean("weatherWidget", home.getBoolean("showWidgets", false)))
                .put("weatherFx", Prefs.getBoolean(context, "weatherFx", false))
                .put("showNews", Prefs.getBoolean(context, "showNews", false));
        json.put("newsPreset", NewsRepository.getPresetId(context))
                .put("musicPlaying", Prefs.getBoolean(context, "musicPlaying", true))
                .put("musicAlbumArt", Prefs.getBoolean(context, "musicAlbumArt", true))
                .put("nightMode", Prefs.getString(context, "nightMode"))
                .put("nightDim", Prefs.getString(context, "nightDim"))
                .put("aerialDelay", AerialDelayPrefs.getAerialDelay(home))
                .put("svLayout", Prefs.getString(context, "svLayout"))
                .put("svClock", Prefs.getBoolean(context, "svClock", true))
                .put("sleepStatus", SleepTimer.recurrenceToString(context))
                .put("profileName", Prefs.getString(context, "profileName"));
        json.put("ical", CalendarSync.getSavedUrl(context)).put("newsUrl", NewsRepository.getCustomRssUrl(context));
        Object city;
        try {
            String stored = context.getApplicationContext().getSharedPreferences("weather", 0).getString("city", "");
            if (stored == null) {
                stored = "";
            }
            if (StringUtils.isBlank(stored)) {
                city = "";
            } else {
                // The weather city is stored as JSON and only its name is sent. A parse error
                // sends an empty string.
                city = new JSONObject(stored).optString("name");
            }
        } catch (Throwable e) {
            city = new Failure(e);
        }
        json.put("weatherCity", (String) (city instanceof Failure ? "" : city));
        String backgroundPhoto = home.getString("backgroundPhoto", "");
        json.put("backgroundPhoto", backgroundPhoto != null ? backgroundPhoto : "");
        JSONArray photos = new JSONArray();
        for (File file : (List<File>) listPhotos(context)) {
            photos.put(new JSONObject().put("name", file.getName()));
        }
        json.put("photos", photos);
        JSONArray wallpapers = new JSONArray();
        // Up to six phone photos come first, each as phone: followed by its file name, followed by
        // every built-in photo wallpaper.
        for (File file : (List<File>) CollectionUtils.take(listPhotos(context), 6)) {
            wallpapers.put(new JSONObject().put("", "phone:" + file.getName()).put("title", FileUtils.baseName(file))
                    .put("phone", true));
        }
        ArrayList items = getWallpaperLoader(context).filterPhotos("");
        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            MediaItem item = (MediaItem) items.get(i);
            wallpapers.put(new JSONObject().put("", item.id).put("title", item.title).put("phone", false));
        }
        json.put("wallpapers", wallpapers);
        String activeTheme = Prefs.getThemeId(context);
        JSONArray themes = new JSONArray();
        for (ShoreTheme preset : (List<ShoreTheme>) ThemePresets.presets) {
            themes.put(new JSONObject().put("", preset.id).put("name", preset.title).put("community", false)
                    .put("active", StringUtils2.equalsNullSafe(activeTheme, preset.id)));
        }
        json.put("themes", themes);
        FavoritesStore favorites = new FavoritesStore(context);
        List apps = AppRepository.provider.get(context).loadCachedApps();
        int capacity = MapUtils.mapCapacity(CollectionUtils.sizeOrDefault(apps));
        // Maps app keys to labels, presized from the app count with a floor of 16.
        LinkedHashMap labels = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (AppEntry app : (List<AppEntry>) apps) {
            labels.put(app.key, app.label);
        }
        List favoriteKeys = favorites.parse(home.getString("favorites", null), apps);
        JSONArray homeApps = new JSONArray();
        // Favorites whose key has no cached app are left out of homeApps.
        for (String key : (List<String>) favoriteKeys) {
            String label = (String) labels.get(key);
            if (label != null) {
                homeApps.put(new JSONObject().put("key", key).put("label", label));
            }
        }
        JSONArray otherApps = new JSONArray();
        Set favoriteSet = CollectionUtils.toSet(favoriteKeys);
        ArrayList others = new ArrayList<>();
        Iterator appIterator = apps.iterator();
        while (appIterator.hasNext()) {
            AppEntry app = (AppEntry) appIterator.next();
            if (!favoriteSet.contains(app.key)) {
                if (!favorites.excluded.contains(app.key)) {
                    others.add(app);
                }
            }
        }
        // Other apps exclude favorites and favorites.excluded, capped at the first 80.
        for (AppEntry app : (List<AppEntry>) CollectionUtils.take(others, 80)) {
            otherApps.put(new JSONObject().put("key", app.key).put("label", app.label));
        }
        // homeSlots counts every favorite key, including ones left out of homeApps.
        json.put("homeApps", homeApps).put("otherApps", otherApps).put("homeSlots", favoriteKeys.size());
        JSONArray inputs = new JSONArray();
        Object sources;
        try {
            sources = AccessoryInfoSource.getInputs(context);
        } catch (Throwable e) {
            sources = new Failure(e);
        }
        EmptyList empty = EmptyList.INSTANCE;
        // A failing input query sends an empty list.
        for (LiveTvInput source : (Iterable<LiveTvInput>) (Iterable) (sources instanceof Failure ? empty : sources)) {
            inputs.put(new JSONObject().put("", source.id).put("name", source.name).put("port", source.portLabel));
        }
        json.put("inputs", inputs);
        JSONObject homeAssistant = new JSONObject();
        // When the integration is configured, its status includes the count of cached states.
        json.put("",
                homeAssistant.put("url", SettingsHelper.getServerUrl(context)).put("configured", SettingsHelper.isConfigured(context))
                .put("status",
                SettingsHelper.isConfigured(context)
                ? StringConcat.concatCount(SettingsHelper.cachedStates.size(), "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0451\u043d \u00b7 ",
                "") : "\u041d\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0451\u043d"));
        JSONObject adBlock = new JSONObject().put("url", PiHoleClient.getUrl(context))
                .put("configured", PiHoleClient.isConfigured(context));
        String adStatus = PiHoleClient.getStatusSummary(context);
        json.put("",
                adBlock.put("status",
                adStatus.length() == 0
                ? PiHoleClient.isConfigured(context) ? ""
                : "\u041d\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0451\u043d" : adStatus));
        json.put("apkInstall",
                new JSONObject().put("state", apkStatus).put("msg", apkMessage).put("label", apkLabel)
                        .put("pkg", apkPkg).put("", apkStatusTime));
        return json;
    }

    /**
     * Returns the image bytes for the built-in photo with this id, or null when the id is unknown
     * or anything fails. Asset-backed items are returned as stored. Items with an empty or http
     * asset path come from the loader's cached bitmap as JPEG at quality 80, or null when no
     * bitmap is cached.
     */
    public final byte[] loadThumbnail(Context context, String id) {
        Object result;
        try {
            WallpaperLoader loader = getWallpaperLoader(context);
            ArrayList items = loader.filterPhotos("");
            int size = items.size();
            int i = 0;
            Object candidate;
            do {
                if (i >= size) {
                    candidate = null;
                    break;
                }
                candidate = items.get(i);
                i++;
            } while (!((MediaItem) candidate).id.equals(id));
            MediaItem item = (MediaItem) candidate;
            if (item == null) {
                return null;
            }
            String asset = item.assetPath;
            // Remote or missing assets are rendered from the cached bitmap.
            if (asset.length() <= 0 || StringUtils3.startsWith(asset, "http", false)) {
                Bitmap bitmap = loader.loadCachedBitmap(item);
                if (bitmap == null) {
                    return null;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
                result = bytes.toByteArray();
            } else {
                InputStream in = context.getAssets().open(asset);
                byte[] data;
                try {
                    data = StringUtils2.readAllBytes(in);
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        CloseableUtils.closeFinally(in, e);
                    }
                }
                in.close();
                return data;
            }
        } catch (Throwable e) {
            result = new Failure(e);
        }
        return (byte[]) (!(result instanceof Failure) ? result : null);
    }

    /**
     * Returns bytes for the current background. Scene mode gives the scene's background asset, a
     * phone: value gives a downscaled JPEG of that photo, and otherwise a built-in photo is found
     * by id. A missing file, an image that will not decode, or any error gives null.
     */
    public final byte[] loadWallpaper(Context context) {
        String photo = "";
        Object result;
        try {
            if (Prefs.getBackgroundMode(context).equals("scene")) {
                ThemeSpec scene = DialogFactory.parseScene(Prefs.getString(context, "depthScene"));
                InputStream in = context.getAssets().open(scene.bgAsset);
                byte[] data;
                try {
                    data = StringUtils2.readAllBytes(in);
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        CloseableUtils.closeFinally(in, e);
                    }
                }
                in.close();
                return data;
            }
            String stored = context.getApplicationContext().getSharedPreferences("home", 0)
                    .getString("backgroundPhoto", "");
            if (stored != null) {
                photo = stored;
            }
            if (StringUtils3.startsWith(photo, "phone:", false)) {
                File photoDir = getPhotoDir(context);
                File file = new File(photoDir, StringUtils.substringAfter(photo, "phone:"));
                // isInsideDir compares canonical paths, so a stored name whose .. parts resolve
                // outside the photo folder is rejected.
                if (isInsideDir(photoDir, file) && file.isFile()) {
                    String path = file.getPath();
                    // Decodes a downscaled copy to keep the preview small.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 4 keeps every fourth pixel in each direction, so a 4000 x 3000
                    // photo decodes as 1000 x 750. RGB_565 uses 2 bytes per pixel instead of 4.
                    options.inSampleSize = 4;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                    if (bitmap != null) {
                        try {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 78, bytes);
                            return bytes.toByteArray();
                        } finally {
                            bitmap.recycle();
                        }
                    }
                }
                return null;
            }
            WallpaperLoader loader = getWallpaperLoader(context);
            ArrayList items = loader.filterPhotos("");
            int size = items.size();
            int i = 0;
            Object candidate;
            do {
                if (i >= size) {
                    candidate = null;
                    break;
                }
                candidate = items.get(i);
                i++;
            } while (!((MediaItem) candidate).id.equals(photo));
            MediaItem item = (MediaItem) candidate;
            if (item == null) {
                // An unknown id falls back to the first built-in photo.
                item = (MediaItem) CollectionUtils.firstOrNull(loader.filterPhotos(""));
                if (item == null) {
                    return null;
                }
            }
            String asset = item.assetPath;
            if (asset.length() <= 0 || StringUtils3.startsWith(asset, "http", false)) {
                Bitmap bitmap = loader.loadCachedBitmap(item);
                if (bitmap == null) {
                    return null;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 78, bytes);
                result = bytes.toByteArray();
            } else {
                InputStream in = context.getAssets().open(asset);
                byte[] data;
                try {
                    data = StringUtils2.readAllBytes(in);
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        CloseableUtils.closeFinally(in, e);
                    }
                }
                in.close();
                return data;
            }
        } catch (Throwable e) {
            result = new Failure(e);
        }
        return (byte[]) (!(result instanceof Failure) ? result : null);
    }

    /**
     * Appends a separator to the directory's canonical path before the prefix test, so
     * /files/phone2/x is not taken as inside /files/phone.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged.
        // Callers write throw sneakyThrow(e), so the compiler treats the call as ending the
        // method.
        throw (T) thrown;
    }
}
