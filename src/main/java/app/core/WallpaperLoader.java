/*
 * Loads wallpaper images and thumbnails for a media catalog from memory and disk caches, bundled
 * assets, downloads and video frames. loadThumbnail sizes a full image to the screen and device
 * class. loadCachedBitmap returns a small preview held in bitmapCache by item id. Both fetch
 * remote files through downloadToFile, which writes into the disk cache keyed by URL.
 * loadVideoFrame extracts and caches a still from a remote video under a semaphore, and the two
 * filter methods pick catalog entries by type and name; the two public load methods turn any
 * failure into null.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import ru.brivotra.launcher.RedeskGuard;

public final class WallpaperLoader {

    public final Context appContext;

    public static final DialogFactory mediaDatabase = new DialogFactory((byte) 12);

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    // Limits how many video frame extractions run at the same time.
    public static final Semaphore decodeSemaphore = new Semaphore(2);

    public static volatile DiskLruCache diskCacheInstance;

    public static volatile ArrayList cachedPhotos;

    public static volatile int state = -1;

    /**
     * Shared across instances; loadCachedBitmap stores previews here by media item id and treats
     * recycled entries as misses.
     */
    public static final BitmapCache bitmapCache = new BitmapCache((byte) 2);

    /**
     * Resolves the disk cache through DialogFactory.openWallpaperCache on every call instead of keeping it in a
     * field; the getClass call throws a NullPointerException if the context is null.
     */
    public final DiskLruCache getDiskCache() {
        Context context = this.appContext;
        context.getClass();
        return DialogFactory.openWallpaperCache(context);
    }

    /**
     * Returns the catalog from DialogFactory.loadWallpaperCatalog; the filter methods walk this list in order.
     */
    public final List getMediaItems() {
        Context context = this.appContext;
        context.getClass();
        return DialogFactory.loadWallpaperCatalog(context);
    }

    /**
     * Keeps only the application context, so holding this loader does not retain an activity; a
     * null context fails at the getClass check.
     */
    public WallpaperLoader(Context context) {
        context.getClass();
        this.appContext = context.getApplicationContext();
    }

    // Decodes from the cached file if there is one, otherwise from the bundled asset.
    public static final Bitmap decodeBitmap(File file, BitmapFactory.Options options, WallpaperLoader wallpaperLoader, String str) throws IOException {
        if (file != null) {
            return BitmapFactory.decodeFile(file.getPath(), options);
        }
        // With no file, str is read as an asset path; the stream is closed on success, and on
        // failure it is closed before the original throwable is rethrown.
        InputStream open = wallpaperLoader.appContext.getAssets().open(str);
        Bitmap decodeStream;
        try {
            decodeStream = BitmapFactory.decodeStream(open, null, options);
        } catch (Throwable th) {
            try {
                throw th;
            } catch (Throwable th2) {
                CloseableUtils.closeFinally(open, th);
                throw th2;
            }
        }
        CloseableUtils.closeFinally(open, null);
        return decodeStream;
    }

    /**
     * Downloads a URL into the disk cache and returns the stored file, or null for any response
     * code other than 200. Only URLs starting with one of two fixed https prefixes are accepted;
     * any other URL goes to ExtractorFactory.throwIllegalArgument before a connection is opened.
     */
    public final File downloadToFile(String str) throws IOException {
        if (!StringUtils3.startsWithIgnoreCase(str, "https://images.unsplash.com/") && !StringUtils3.startsWithIgnoreCase(str, "https://media-host.example/launcher/wallpapers/")) {
            ExtractorFactory.throwIllegalArgument("Failed requirement.");
            return null;
        }
        URLConnection urlConnection = new URL(str).openConnection();
        urlConnection.getClass();
        // The cast holds because both accepted prefixes are https URLs.
        HttpURLConnection connection = (HttpURLConnection) urlConnection;
        // Only connections to the second host are passed to RedeskGuard.applyPinnedSocketFactory,
        // and this happens before the connection is made.
        if (connection instanceof HttpsURLConnection && StringUtils3.startsWithIgnoreCase(str, "https://media-host.example/")) {
            RedeskGuard.applyPinnedSocketFactory((HttpsURLConnection) connection);
        }
        connection.setConnectTimeout(6000);
        connection.setReadTimeout(6000);
        try {
            // Redirects and error codes all count as non-200 here and give null without touching
            // the cache.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            InputStream inputStream = connection.getInputStream();
            File file;
            try {
                DiskLruCache diskCache = getDiskCache();
                inputStream.getClass();
                // The body is stored with the URL itself as the key, which is the same key that
                // callers later pass to getFile and removeFile.
                file = diskCache.putStream(str, inputStream, 5242880L, null);
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    CloseableUtils.closeFinally(inputStream, th);
                    throw th2;
                }
            }
            CloseableUtils.closeFinally(inputStream, null);
            return file;
        } finally {
            // Runs on every exit, including the null return for a bad status and any exception
            // from reading or caching.
            connection.disconnect();
        }
    }

    /**
     * Returns a still frame for a video item, from the disk cache under "vthumb:" plus the id when
     * it can, otherwise extracted from the remote video and cached as JPEG. Cache hits are decoded
     * with the caller's options; a freshly extracted frame is returned as extracted.
     */
    public final Bitmap loadVideoFrame(MediaItem mediaItem, BitmapFactory.Options options) throws InterruptedException {
        String concat = "vthumb:".concat(mediaItem.id);
        File file = getDiskCache().getFile(concat);
        // A cached file that fails to decode is not removed; the code falls through to extraction.
        if (file != null) {
            Bitmap decodeFile = BitmapFactory.decodeFile(file.getPath(), options);
            if (decodeFile != null) {
                return decodeFile;
            }
        }
        // Acquired outside the try, so an interrupted wait throws to the caller without releasing
        // a permit it never got; every path after this releases exactly once in the finally.
        decodeSemaphore.acquire();
        try {
            // Another thread may have stored the frame while this one was waiting.
            File file2 = getDiskCache().getFile(concat);
            if (file2 != null) {
                Bitmap decodeFile2 = BitmapFactory.decodeFile(file2.getPath(), options);
                if (decodeFile2 != null) {
                    return decodeFile2;
                }
            }
            HttpMediaDataSource httpMediaDataSource = new HttpMediaDataSource(mediaItem.url);
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                // A non-positive length ends the attempt with null; the finally blocks still
                // release the retriever, the data source and the permit.
                if (httpMediaDataSource.fetchTotalLength() <= 0) {
                    return null;
                }
                mediaMetadataRetriever.setDataSource(httpMediaDataSource);
                Bitmap bitmap;
                // From API 27 the VideoFrameExtractor helpers try getFrameAt2Seconds and then
                // getFirstFrame. Older releases ask for the sync frame closest to 2,000,000
                // microseconds (two seconds) and scale it to 400 by 225, a 16:9 size.
                if (Build.VERSION.SDK_INT >= 27) {
                    bitmap = VideoFrameExtractor.getFrameAt2Seconds(mediaMetadataRetriever);
                    if (bitmap == null) {
                        bitmap = VideoFrameExtractor.getFirstFrame(mediaMetadataRetriever);
                    }
                } else {
                    Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime(2000000, 2);
                    if (frameAtTime != null) {
                        bitmap = Bitmap.createScaledBitmap(frameAtTime, 400, 225, true);
                        // createScaledBitmap can return the source itself when no scaling is
                        // needed, so the source is recycled only when a new bitmap came back.
                        if (bitmap != frameAtTime) {
                            frameAtTime.recycle();
                        }
                    } else {
                        bitmap = null;
                    }
                }
                if (bitmap == null) {
                    return null;
                }
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(24576);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 78, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                byteArray.getClass();
                // An empty encoding is not cached, so a later call tries the extraction again.
                if (byteArray.length != 0) {
                    getDiskCache().putBytes(concat, byteArray);
                }
                return bitmap;
            } finally {
                // Cleanup errors are swallowed so they cannot replace the result or skip the
                // permit release.
                try {
                    mediaMetadataRetriever.release();
                } catch (Throwable unused) {
                }
                try {
                    httpMediaDataSource.close();
                } catch (Throwable unused2) {
                }
            }
        } catch (Throwable unused3) {
            // Network, extraction and encoding failures all end here; the outer finally still
            // releases the permit.
            return null;
        } finally {
            decodeSemaphore.release();
        }
    }

    /**
     * Decodes a full wallpaper, downsampled toward a target of i by i2 pixels. When i is 0 the
     * target depends on the device: 3840x2160 on wide, high-memory devices, 1280x720 on low-RAM or
     * low-end ones, otherwise 1920x1080. A bundled asset is used when the item has one, and any
     * thrown failure returns null.
     */
    public final Bitmap loadThumbnail(MediaItem mediaItem, int i, int i2) {
        Object result;
        Context context = this.appContext;
        mediaItem.getClass();
        String str = mediaItem.assetPath;
        Object obj = null;
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(ActivityManager.class);
            boolean z = activityManager != null && activityManager.isLowRamDevice();
            boolean z2 = z || app.core.LauncherModelProvider.isLowEndDevice(context);
            // The 4K tier needs no width request, a screen wider than 2560 px, a device that is
            // not low-end, and a memory class of at least 256 MB; a missing ActivityManager counts
            // as 0.
            boolean z3 = i == 0 && displayMetrics.widthPixels > 2560 && !z2 && (activityManager != null ? activityManager.getMemoryClass() : 0) >= 256;
            int maxWidth = i > 0 ? i : z3 ? 3840 : z2 ? 1280 : 1920;
            if (i2 <= 0) {
                if (i > 0) {
                    // A missing height follows 16:9 from the width, e.g. i = 1280 gives 1280*9/16
                    // = 720.
                    i2 = (i * 9) / 16;
                } else if (z3) {
                    i2 = 2160;
                } else if (z2) {
                    i2 = 720;
                } else {
                    i2 = 1080;
                }
            }
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inJustDecodeBounds = true;
            String str2 = mediaItem.url;
            String str3 = str2;
            if (z3) {
                // For the 4K tier only, the URL's 1920x1080 size parameters are rewritten, and the
                // rewritten URL is also the disk cache key used below.
                str3 = StringUtils3.replaceAll(str2, "w=1920&h=1080", "w=3840&h=2160");
            }
            // An asset path ending in .jpg, matched in any case, is read as the .webp file of the
            // same name.
            String removeSuffix = StringUtils3.endsWithIgnoreCase(str, ".jpg") ? str.substring(0, str.length() - 4).concat(".webp") : str;
            File file = null;
            // Only an item with no asset path goes to the network; otherwise file stays null and
            // decodeBitmap opens the asset.
            if (removeSuffix.length() == 0) {
                file = getDiskCache().getFile(str3);
                if (file == null) {
                    file = downloadToFile(str3);
                    if (file == null) {
                        return null;
                    }
                }
            }
            // First pass only reads the image bounds.
            decodeBitmap(file, options2, this, removeSuffix);
            // Zero bounds mean the data could not be read as an image; a downloaded copy is then
            // dropped from the cache so the next call downloads it again.
            if (options2.outWidth > 0 && options2.outHeight > 0) {
                options2.inJustDecodeBounds = false;
                options2.inMutable = false;
                // Low-end devices decode at RGB_565, two bytes per pixel instead of four.
                options2.inPreferredConfig = z2 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
                options2.inSampleSize = 1;
                // Keep doubling the sample size while the next step still reaches the target size.
                while (true) {
                    int i3 = options2.inSampleSize << 1;
                    // Example: a 3840x2160 source with a 1920x1080 target tries 2 (1920x1080, not
                    // both below, so inSampleSize becomes 2), then 4 (960x540, both below, stop).
                    // Above sample size 1, at least one dimension stays at or above the target.
                    if (options2.outWidth / i3 < maxWidth && options2.outHeight / i3 < i2) {
                        break;
                    }
                    options2.inSampleSize = i3;
                }
                Bitmap decodeBitmap = decodeBitmap(file, options2, this, removeSuffix);
                // A cached file that fails the full decode is evicted as well.
                if (decodeBitmap == null && file != null) {
                    getDiskCache().removeFile(str3);
                }
                result = decodeBitmap;
            } else {
                if (file != null) {
                    getDiskCache().removeFile(str3);
                }
                result = null;
            }
        } catch (Throwable failure2) {
            // StringUtils2.failure wraps the throwable so the return line maps it to null.
            result = StringUtils2.failure(failure2);
        }
        return (Bitmap) (!Result2.isFailure(result) ? result : obj);
    }

    /**
     * Returns a small preview, first from bitmapCache by id. Sources are tried in a fixed order:
     * an https thumbUrl through the disk cache, any other non-empty thumbUrl as an asset,
     * assetPath as an asset, a frame for video items with a URL, and finally a 400x225 variant of
     * the main URL. Everything decodes at RGB_565, and only non-null results are cached.
     */
    public final Bitmap loadCachedBitmap(MediaItem mediaItem) {
        Object result;
        mediaItem.getClass();
        String str = mediaItem.url;
        String str2 = mediaItem.assetPath;
        String str3 = mediaItem.thumbnailUrl;
        String str4 = mediaItem.id;
        Bitmap bitmap3 = (Bitmap) bitmapCache.get(str4);
        if (bitmap3 != null) {
            // A recycled bitmap cannot be drawn, so it counts as a miss and a fresh decode
            // replaces it below.
            if (bitmap3.isRecycled()) {
                bitmap3 = null;
            }
            if (bitmap3 != null) {
                return bitmap3;
            }
        }
        Object obj = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap;
            if (StringUtils3.startsWithIgnoreCase(str3, "https://")) {
                File file = getDiskCache().getFile(str3);
                if (file == null) {
                    file = downloadToFile(str3);
                    if (file == null) {
                        return null;
                    }
                }
                bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                if (bitmap == null) {
                    getDiskCache().removeFile(str3);
                }
            } else if (str3.length() > 0) {
                InputStream open = this.appContext.getAssets().open(str3);
                try {
                    bitmap = BitmapFactory.decodeStream(open, null, options);
                } catch (Throwable th) {
                    try {
                        throw th;
                    } catch (Throwable th2) {
                        CloseableUtils.closeFinally(open, th);
                        throw th2;
                    }
                }
                CloseableUtils.closeFinally(open, null);
            } else if (str2.length() > 0) {
                // Reads every fourth pixel in each direction, e.g. a 1920x1080 asset decodes to
                // 480x270.
                options.inSampleSize = 4;
                InputStream open = this.appContext.getAssets().open(str2);
                try {
                    bitmap = BitmapFactory.decodeStream(open, null, options);
                } catch (Throwable th3) {
                    try {
                        throw th3;
                    } catch (Throwable th4) {
                        CloseableUtils.closeFinally(open, th3);
                        throw th4;
                    }
                }
                CloseableUtils.closeFinally(open, null);
            } else if (StringUtils2.isEqual((Object) mediaItem.type, (Object) "video") && StringUtils2.isNotEmpty((CharSequence) str)) {
                // An InterruptedException from loadVideoFrame is caught below like any other
                // failure and gives null.
                bitmap = loadVideoFrame(mediaItem, options);
            } else {
                // The pattern with the quality parameter is replaced first; the shorter pattern
                // would otherwise match inside it and leave q=85. Example: w=1920&h=1080&q=85
                // becomes w=400&h=225&q=75.
                String replaceAll = StringUtils3.replaceAll(StringUtils3.replaceAll(str, "w=1920&h=1080&q=85", "w=400&h=225&q=75"), "w=1920&h=1080", "w=400&h=225");
                File file2 = getDiskCache().getFile(replaceAll);
                if (file2 == null) {
                    file2 = downloadToFile(replaceAll);
                    if (file2 == null) {
                        return null;
                    }
                }
                bitmap = BitmapFactory.decodeFile(file2.getPath(), options);
                if (bitmap == null) {
                    getDiskCache().removeFile(replaceAll);
                }
            }
            if (bitmap != null) {
                bitmapCache.put(str4, bitmap);
            }
            result = bitmap;
        } catch (Throwable th5) {
            result = StringUtils2.failure(th5);
        }
        return (Bitmap) (!Result2.isFailure(result) ? result : obj);
    }

    /**
     * Returns photo items in catalog order whose name equals str; when str equals the fixed
     * constant in the comparison, every photo is returned. A null str fails at getClass.
     */
    public final ArrayList filterPhotos(String str) {
        str.getClass();
        Iterable<MediaItem> mediaItems = getMediaItems();
        ArrayList arrayList = new ArrayList();
        for (MediaItem mediaItem : mediaItems) {
            if (StringUtils2.isEqual((Object) mediaItem.type, (Object) "photo") && (StringUtils2.isEqual((Object) str, (Object) "\u0412\u0441\u0435") || StringUtils2.isEqual((Object) mediaItem.name, (Object) str))) {
                arrayList.add(mediaItem);
            }
        }
        return arrayList;
    }

    /**
     * Same selection as filterPhotos, applied to items whose type is video.
     */
    public final ArrayList filterVideos(String str) {
        str.getClass();
        Iterable<MediaItem> mediaItems = getMediaItems();
        ArrayList arrayList = new ArrayList();
        for (MediaItem mediaItem : mediaItems) {
            if (StringUtils2.isEqual((Object) mediaItem.type, (Object) "video") && (StringUtils2.isEqual((Object) str, (Object) "\u0412\u0441\u0435") || StringUtils2.isEqual((Object) mediaItem.name, (Object) str))) {
                arrayList.add(mediaItem);
            }
        }
        return arrayList;
    }
}
