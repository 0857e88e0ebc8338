/*
 * Lists online wallpapers from Bing, NASA and Wallhaven, caches the lists and loads their images.
 * Each fetch downloads JSON through downloadText and maps the entries to OnlineWallpaper items.
 * loadWallpapers serves a per-category list from cacheEntries while it is fresh and otherwise
 * hands the work to a background task. Thumbnails come from an in-memory BitmapCache, then from a
 * lazily created DiskLruCache. Full images live under filesDir/online_walls and are found through
 * the URL that saveWallpaper stores in the "home" preferences. Network and decode failures become
 * null or an empty list, but malformed JSON still throws JSONException.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OnlineWallpapers {
    public static final OnlineWallpapers INSTANCE = new OnlineWallpapers();
    /**
     * Category keys paired with display labels, kept in the order listed here.
     */
    public static final List themes = CollectionUtils2.asList(new OnlineCategory[]{new OnlineCategory("builtin", "Встроенные"), new OnlineCategory("bing", "Bing дня"), new OnlineCategory("top", "Топ 4K"), new OnlineCategory("nature", "Пейзажи"), new OnlineCategory("neon", "Неон и город"), new OnlineCategory("space", "Космос"), new OnlineCategory("abstract", "Абстракция")});
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final TaskCache fileCache = new TaskCache((byte) 1);
    public static final ConcurrentHashMap cacheEntries = new ConcurrentHashMap();
    /**
     * Holds decoded thumbnails, keyed by thumbnail URL in loadThumbnail.
     */
    public static final BitmapCache bitmapCache = new BitmapCache(6291456, (byte) 3);
    /**
     * Matches every character that is not an ASCII letter, digit, underscore or hyphen; cacheFile
     * replaces each match with "_" when it builds a file name.
     */
    public static final PatternWrapper invalidCharPattern = new PatternWrapper("[^a-zA-Z0-9_-]");
    /**
     * Created on first use inside loadThumbnail. The field is volatile so that the double-checked
     * creation there hands a fully built cache to other threads.
     */
    public static volatile DiskLruCache diskCache;

    /**
     * Decodes the saved full image for wallpaper id str, downsampled toward a target of i by i2.
     * The image URL is read from the "onlineUrl:" preference written by saveWallpaper, and an
     * empty URL is passed on when none is stored. Returns null when cacheFile yields no file, when
     * the image bounds cannot be read, or on any Throwable.
     */
    public static Bitmap decodeSampled(Context context, String str, int i, int i2) {
        Bitmap decodeFile;
        Object bitmap;
        context.getClass();
        String string = context.getApplicationContext().getSharedPreferences("home", 0).getString("onlineUrl:".concat(str), "");
        File cacheFile = cacheFile(context, str, string != null ? string : "");
        if (cacheFile == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(cacheFile.getPath(), options);
            int i3 = options.outWidth;
            if (i3 > 0) {
                int i4 = options.outHeight;
                if (i4 > 0) {
                    int i5 = 1;
                    // Doubles the sample size until one more halving would put both dimensions
                    // below the target. Example: a 3840x2160 file with a 1920x1080 target tries 2
                    // (1920 is not below 1920, so 2 is kept), then tries 4 (960 and 540 are both
                    // below), and stops at 2, decoding to 1920x1080.
                    while (true) {
                        int i6 = i5 * 2;
                        if (i3 / i6 < i && i4 / i6 < i2) {
                            break;
                        }
                        i5 = i6;
                    }
                    String path = cacheFile.getPath();
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inSampleSize = i5;
                    // ARGB_8888 is used only when the device tier is "full" and the target width
                    // is over 1280. Otherwise RGB_565 uses half the memory per pixel but drops
                    // alpha and some colour depth.
                    options2.inPreferredConfig = StringUtils2.equalsNullSafe(LauncherModelProvider.detectDeviceTier(context), "full") && i > 1280 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                    options2.inMutable = false;
                    decodeFile = BitmapFactory.decodeFile(path, options2);
                    return decodeFile;
                }
            }
            // The cached file has no readable image bounds, so it is dropped.
            cacheFile.delete();
            bitmap = null;
        } catch (Throwable th) {
            bitmap = new Failure(th);
        }
        // Any caught Throwable is mapped to null here; a successful decode has already returned
        // inside the try.
        return (Bitmap) (bitmap instanceof Failure ? null : bitmap);
    }

    /**
     * Maps a wallpaper id to its image file and lets fileCache produce that file. The id is
     * sanitised and then cut to 64 characters, so "online:wh_abc" becomes online_wh_abc.img inside
     * filesDir/online_walls, and ids that differ only in replaced characters share one file. The
     * path is the cache key, and BackgroundTask5 receives the file, the URL, the sanitised name,
     * the directory and the context.
     */
    public static File cacheFile(Context context, String str, String str2) {
        String replaceMatches = StringUtils.truncate(64, invalidCharPattern.replaceMatches(str, "_"));
        File file = new File(context.getApplicationContext().getFilesDir(), "online_walls");
        // The mkdirs result is ignored, so a directory that already exists is not an error.
        file.mkdirs();
        File file2 = new File(file, replaceMatches.concat(".img"));
        String path = file2.getPath();
        path.getClass();
        return fileCache.fetchFile(path, new BackgroundTask5(file2, str2, replaceMatches, file, context));
    }

    /**
     * Reads up to eight Bing images and builds one item for each entry with a non-empty urlbase;
     * other entries are skipped. A null download or a missing "images" array gives the shared
     * empty list.
     */
    public static List fetchBingWallpapers() throws JSONException {
        String optString;
        String downloadText = downloadText("https://www.bing.com/HPImageArchive.aspx?format=js&idx=0&n=8&mkt=ru-RU");
        if (downloadText != null) {
            JSONArray optJSONArray = new JSONObject(downloadText).optJSONArray("images");
            if (optJSONArray != null) {
                ArrayList arrayList = new ArrayList();
                int length = optJSONArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                    if (optJSONObject != null && (optString = optJSONObject.optString("urlbase")) != null && !StringUtils.isEmpty(optString)) {
                        // startdate identifies the item, and the array index is used when it is
                        // absent, so the id is online:bing_ followed by that value.
                        String optString2 = optJSONObject.optString("startdate", String.valueOf(i));
                        String optString3 = optJSONObject.optString("copyright");
                        optString3.getClass();
                        CharSequence substringBefore = StringUtils.substringBefore(optString3, " (©");
                        String obj = StringUtils.trim(substringBefore).toString();
                        if (StringUtils.isEmpty(obj)) {
                            String optString4 = optJSONObject.optString("title");
                            if (StringUtils3.equalsIgnoreCaseNullSafe(optString4, "Info")) {
                                optString4 = null;
                            }
                            obj = optString4 != null ? optString4 : "";
                        }
                        if (StringUtils.isEmpty(obj)) {
                            obj = TextFormat.concat("Bing · ", optString2);
                        }
                        // Both URLs are the Bing host plus urlbase with a size suffix: 1920x1080
                        // for the full image and 800x480 for the thumbnail.
                        StringBuilder sb = new StringBuilder("https://www.bing.com");
                        sb.append(optString);
                        sb.append("_1920x1080.jpg");
                        String sb2 = sb.toString();
                        StringBuilder sb3 = new StringBuilder("https://www.bing.com");
                        sb3.append(optString);
                        sb3.append("_800x480.jpg");
                        String sb4 = sb3.toString();
                        arrayList.add(new OnlineWallpaper(TextFormat.concat("online:bing_", optString2), obj, sb4, sb2, "Bing"));
                    }
                }
                return arrayList;
            }
        }
        return EmptyList.INSTANCE;
    }

    /**
     * Delivers the list for category key str to biAction. On a cache hit, the callback runs at
     * once on the caller's thread with FALSE as its second argument. Otherwise BackgroundTask3
     * runs on the IO executor and receives the stale entry, which may be null when nothing was
     * cached.
     */
    public static void loadWallpapers(Context context, String str, BiAction biAction) {
        str.getClass();
        Pair2 pair2 = (Pair2) cacheEntries.get(str);
        long currentTimeMillis = System.currentTimeMillis();
        if (pair2 != null) {
            Object wallpapers = pair2.second;
            // Reuse a non-empty result fetched within the last 20 minutes.
            if (currentTimeMillis - ((Number) pair2.first).longValue() < 1200000 && !((Collection) wallpapers).isEmpty()) {
                biAction.accept(wallpapers, Boolean.FALSE);
                return;
            }
        }
        ShoreExecutors.ioExecutor.execute(new BackgroundTask3(str, biAction, pair2, (byte) 19, false));
    }

    /**
     * Searches the NASA image library for up to 24 items and uses only the first data object and
     * the first link of each. An item needs both a nasa_id and an href. The title is cut to 36
     * characters and falls back to "NASA · " plus the id.
     */
    public static List fetchNasaWallpapers() throws JSONException {
        String downloadText = downloadText("https://images-api.nasa.gov/search?q=nebula+galaxy+earth&media_type=image&page_size=24");
        if (downloadText != null) {
            JSONObject optJSONObject = new JSONObject(downloadText).optJSONObject("collection");
            if (optJSONObject != null) {
                JSONArray optJSONArray = optJSONObject.optJSONArray("items");
                if (optJSONArray != null) {
                    ArrayList arrayList = new ArrayList();
                    int length = optJSONArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject optJSONObject2 = optJSONArray.optJSONObject(i);
                        if (optJSONObject2 != null) {
                            JSONArray optJSONArray2 = optJSONObject2.optJSONArray("data");
                            if (optJSONArray2 != null) {
                                JSONObject optJSONObject3 = optJSONArray2.optJSONObject(0);
                                if (optJSONObject3 != null) {
                                    String optString = optJSONObject3.optString("nasa_id");
                                    String optString2 = optJSONObject3.optString("title");
                                    optString2.getClass();
                                    String truncate = StringUtils.truncate(36, optString2);
                                    if (StringUtils.isEmpty(truncate)) {
                                        truncate = TextFormat.concat("NASA · ", optString);
                                    }
                                    JSONArray optJSONArray3 = optJSONObject2.optJSONArray("links");
                                    JSONObject optJSONObject4 = optJSONArray3 != null ? optJSONArray3.optJSONObject(0) : null;
                                    String optString3 = optJSONObject4 != null ? optJSONObject4.optString("href") : null;
                                    if (optString3 == null) {
                                        optString3 = "";
                                    }
                                    optString.getClass();
                                    if (!StringUtils.isEmpty(optString)) {
                                        if (!StringUtils.isEmpty(optString3)) {
                                            // The full URL swaps "~thumb.jpg" for "~large.jpg";
                                            // when the href lacks that part, the thumbnail and
                                            // full URLs are identical.
                                            String largeUrl = StringUtils3.replace(optString3, "~thumb.jpg", "~large.jpg", false);
                                            arrayList.add(new OnlineWallpaper("online:nasa_".concat(optString), truncate, optString3, largeUrl, "NASA"));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return arrayList;
                }
            }
        }
        return EmptyList.INSTANCE;
    }

    /**
     * Queries Wallhaven with fixed filters plus the extra query str, which is appended after "&"
     * and so must hold name=value pairs. An item needs an id and a path, and the large thumbnail
     * falls back to the full path.
     */
    public static List fetchWallhavenWallpapers(String str) throws JSONException {
        String downloadText = downloadText("https://wallhaven.cc/api/v1/search?categories=100&purity=100&atleast=1920x1080&ratios=16x9&".concat(str));
        if (downloadText != null) {
            JSONArray optJSONArray2 = new JSONObject(downloadText).optJSONArray("data");
            if (optJSONArray2 != null) {
                ArrayList arrayList = new ArrayList();
                int length = optJSONArray2.length();
                for (int i = 0; i < length; i++) {
                    JSONObject optJSONObject = optJSONArray2.optJSONObject(i);
                    if (optJSONObject != null) {
                        String optString = optJSONObject.optString("id");
                        String optString2 = optJSONObject.optString("path");
                        JSONObject optJSONObject2 = optJSONObject.optJSONObject("thumbs");
                        String optString3 = optJSONObject2 != null ? optJSONObject2.optString("large") : null;
                        if (optString3 == null) {
                            optString3 = "";
                        }
                        if (StringUtils.isEmpty(optString3)) {
                            optString3 = optString2;
                        }
                        String optString4 = optJSONObject.optString("resolution", "HD");
                        optString.getClass();
                        if (!StringUtils.isEmpty(optString)) {
                            optString2.getClass();
                            if (!StringUtils.isEmpty(optString2)) {
                                optString4.getClass();
                                // Resolutions starting with 3840, 5120 or 4096 are labelled "4K"
                                // and others keep their text. So "2560x1440" gives "2560x1440 ·
                                // Wallhaven", and a missing value gives "HD · Wallhaven".
                                optString4 = (StringUtils3.startsWith(optString4, "3840", false) || StringUtils3.startsWith(optString4, "5120", false) || StringUtils3.startsWith(optString4, "4096", false)) ? "4K" : optString4;
                                arrayList.add(new OnlineWallpaper("online:wh_".concat(optString), optString4.concat(" · Wallhaven"), (String) Objects.requireNonNull(optString3), optString2, "Wallhaven"));
                            }
                        }
                    }
                }
                return arrayList;
            }
        }
        return EmptyList.INSTANCE;
    }

    /**
     * Returns the body as UTF-8 text for a 2xx response. It returns null for any other status, for
     * an oversized body, or when anything throws. The connection is always disconnected in the
     * finally block, and the reader is closed on both the normal and the failing path.
     */
    public static String downloadText(String str) {
        Object stringBuilder;
        try {
            HttpURLConnection openConnection = openConnection2(str);
            try {
                int responseCode = openConnection.getResponseCode();
                if (200 <= responseCode && responseCode < 300) {
                    InputStreamReader inputStreamReader = new InputStreamReader(openConnection.getInputStream(), StandardCharsets.UTF_8);
                    try {
                        StringBuilder stringBuilder2 = new StringBuilder(4096);
                        char[] cArr = new char[16384];
                        String text = null;
                        while (true) {
                            int read = inputStreamReader.read(cArr);
                            if (read < 0) {
                                text = stringBuilder2.toString();
                                break;
                            }
                            // Responses larger than 1 MiB are discarded.
                            if (stringBuilder2.length() + read > 1048576) {
                                // The limit counts chars, not bytes. Leaving the loop here keeps
                                // text null, so the caller gets null rather than a truncated body.
                                break;
                            }
                            stringBuilder2.append(cArr, 0, read);
                        }
                        stringBuilder = text;
                    } catch (Throwable th) {
                        // The reader is closed with the error attached, and the original Throwable
                        // is rethrown to the outer handler, which turns it into null.
                        CloseUtils.closeSuppressed(inputStreamReader, th);
                        throw th;
                    }
                    inputStreamReader.close();
                } else {
                    stringBuilder = null;
                }
            } finally {
                openConnection.disconnect();
            }
        } catch (Throwable th) {
            stringBuilder = new Failure(th);
        }
        return (String) (stringBuilder instanceof Failure ? null : stringBuilder);
    }

    /**
     * Prepares the HTTP connection without yet connecting. It sets a 6000 ms connect timeout, a
     * 9000 ms read timeout, redirect following and a fixed User-Agent. The network request is made
     * when downloadText asks for the response code.
     */
    public static HttpURLConnection openConnection2(String str) {
        try {
            URLConnection openConnection = new URL(str).openConnection();
            openConnection.getClass();
            HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection;
            httpURLConnection.setConnectTimeout(6000);
            httpURLConnection.setReadTimeout(9000);
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.setRequestProperty("User-Agent", "Example-Shell/1.0 (Android TV)");
            return httpURLConnection;
        } catch (Throwable th) {
            // Malformed URLs and IO errors leave as unchecked throws, and a non-HTTP URL fails the
            // cast. downloadText catches all of these and returns null.
            throw sneakyThrow(th);
        }
    }

    /**
     * Stores the full URL, thumbnail URL and title under keys suffixed with the wallpaper id;
     * decodeSampled and getSavedTitle read these back. apply() writes asynchronously, and then
     * ActivationPostTask runs on the IO executor with the application context.
     */
    public static void saveWallpaper(Context context, OnlineWallpaper onlineWallpaper) {
        onlineWallpaper.getClass();
        SharedPreferences.Editor edit = context.getApplicationContext().getSharedPreferences("home", 0).edit();
        String str = onlineWallpaper.wallpaperId;
        edit.putString("onlineUrl:".concat(str), onlineWallpaper.fullUrl).putString("onlineThumb:".concat(str), onlineWallpaper.thumbUrl).putString("onlineTitle:".concat(str), onlineWallpaper.title).apply();
        Context applicationContext = context.getApplicationContext();
        ShoreExecutors.ioExecutor.execute(new ActivationPostTask(applicationContext, onlineWallpaper, (byte) 7));
    }

    public static String getSavedTitle(Context context, String str) {
        String string = context.getApplicationContext().getSharedPreferences("home", 0).getString("onlineTitle:".concat(str), "");
        if (string == null) {
            string = "";
        }
        // A missing or empty stored title falls back to the default label.
        return string.length() == 0 ? "Онлайн-обои" : string;
    }

    public static void clearBitmapCache() {
        bitmapCache.evictAll();
    }

    /**
     * Returns the thumbnail at URL str from memory if present. Otherwise it gets a file from the
     * disk cache through fileCache and BackgroundTask7, decodes it downsampled, and stores the
     * result in memory. Returns null for an empty URL, when no file is produced, or when decoding
     * fails; in that last case the entry is also removed from the disk cache.
     */
    public final Bitmap loadThumbnail(Context context, String str) {
        DiskLruCache diskLruCache;
        context.getClass();
        Bitmap bitmap = null;
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        Bitmap bitmap2 = (Bitmap) bitmapCache.get(str);
        if (bitmap2 != null) {
            // A recycled bitmap cannot be drawn, so it counts as a miss and is decoded again.
            if (bitmap2.isRecycled()) {
                bitmap2 = null;
            }
            if (bitmap2 != null) {
                return bitmap2;
            }
        }
        DiskLruCache diskLruCache2 = diskCache;
        if (diskLruCache2 == null) {
            // Double-checked creation: the lock on this instance ensures that only one
            // DiskLruCache is built under cacheDir/online-wall-thumbs, with a limit of 16777216.
            synchronized (this) {
                diskLruCache2 = diskCache;
                if (diskLruCache2 == null) {
                    diskLruCache2 = new DiskLruCache(new File(context.getApplicationContext().getCacheDir(), "online-wall-thumbs"), 16777216L, 4);
                    diskCache = diskLruCache2;
                }
            }
            diskLruCache = diskLruCache2;
        } else {
            diskLruCache = diskLruCache2;
        }
        File fetchFile = fileCache.fetchFile(str, new BackgroundTask7(diskLruCache, str, (byte) 10));
        if (fetchFile == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fetchFile.getPath(), options);
            int i = options.outWidth;
            if (i > 0) {
                int i2 = options.outHeight;
                if (i2 > 0) {
                    int i3 = 1;
                    // Uses the same halving rule as decodeSampled with a fixed 420x240 target.
                    // Example: a 1920x1080 file keeps 2 (960 by 540) and 4 (480 by 270), then
                    // stops before 8 because 240 and 135 are both below the target, so it decodes
                    // at 480x270 in RGB_565.
                    while (true) {
                        int i4 = i3 * 2;
                        if (i / i4 < 420 && i2 / i4 < 240) {
                            break;
                        }
                        i3 = i4;
                    }
                    String path = fetchFile.getPath();
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inSampleSize = i3;
                    options2.inPreferredConfig = Bitmap.Config.RGB_565;
                    options2.inMutable = false;
                    bitmap = BitmapFactory.decodeFile(path, options2);
                }
            }
        } catch (Throwable th) {
            // A file that cannot be decoded is treated as missing.
            bitmap = null;
        }
        if (bitmap == null) {
            diskLruCache.removeFile(str);
            return null;
        }
        // Only successful decodes reach the memory cache, keyed by the URL.
        bitmapCache.put(str, bitmap);
        return bitmap;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so this cast is never checked and the original Throwable is thrown
        // as it is. The RuntimeException return type only lets callers write throw in front of the
        // call.
        throw (T) thrown;
    }
}
