/*
 * Resolves a source key to a bitmap by prefix, falls back to a bundled thumbnail when that yields
 * nothing, and hands the results back through the activity's handler. Gallery bitmaps are copied
 * first, so the recycle near the end never frees a bitmap the gallery still holds. The request id
 * is checked on entry and again after decoding, so a newer request or a destroyed activity
 * discards the work.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

// Loads the wallpaper for a source key (scene/video/online/phone/asset or a photo id) off the
// main thread and posts a 480x270 thumbnail, plus a prepared preview unless keepOriginal is set.
public final class ThumbnailLoader implements Runnable {
    public final SettingsActivity activity;
    public final int requestId;
    public final String source;
    public final Context context;
    public final boolean keepOriginal;

    public ThumbnailLoader(SettingsActivity activity, int requestId, String source, Context context, boolean keepOriginal) {
        this.activity = activity;
        this.requestId = requestId;
        this.source = source;
        this.context = context;
        this.keepOriginal = keepOriginal;
    }

    @Override
    public final void run() {
        SettingsActivity settingsActivity = this.activity;
        int i = this.requestId;
        String str = this.source;
        Context context = this.context;
        boolean z = this.keepOriginal;
        Set set = SettingsActivity.mainSectionKeys;
        // wallpaperRequestId changes when another load starts, so a task for an older id stops
        // before decoding anything.
        if (settingsActivity.isDestroyed() || i != settingsActivity.wallpaperRequestId) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // These options decode bundled thumbnails, photo assets and the fallback in full color;
        // the larger decodes further down use RGB_565 with subsampling.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap preview = null;
        Bitmap wallpaperAsset;
        if (StringUtils3.startsWith(str, "scene:", false)) {
            ThemeSpec themeSpec = DialogFactory.parseScene(StringUtils.removePrefix(str, "scene:"));
            // The scene name after the prefix is parsed, and its background asset is loaded with a
            // flag that is true when the scene has no atlas.
            wallpaperAsset = DialogFactory.loadSceneBitmap(context, themeSpec.bgAsset, themeSpec.atlas == null, 2);
        } else if (StringUtils3.startsWith(str, "video:", false)) {
            String videoId = StringUtils.removePrefix(str, "video:");
            // Linear search for the first gallery item of kind "video" whose id matches; if none
            // matches, found stays null.
            Iterator it = settingsActivity.getGallery().getMediaItems().iterator();
            Object found;
            while (true) {
                if (!it.hasNext()) {
                    found = null;
                    break;
                }
                found = it.next();
                MediaItem galleryItem = (MediaItem) found;
                if (StringUtils2.areEqual(galleryItem.type, "video") && galleryItem.id.equals(videoId)) {
                    break;
                }
            }
            MediaItem videoItem = (MediaItem) found;
            Bitmap cached;
            if (videoItem != null && (cached = settingsActivity.getGallery().loadCachedBitmap(videoItem)) != null) {
                // The copy leaves the gallery's own bitmap untouched when wallpaperAsset is
                // recycled below.
                wallpaperAsset = cached.copy(Bitmap.Config.RGB_565, false);
            } else {
                wallpaperAsset = null;
            }
        } else if (StringUtils3.startsWith(str, "online:", false)) {
            OnlineWallpapers onlineWallpapers = OnlineWallpapers.INSTANCE;
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("home", 0);
            // The cached thumbnail reference is stored under "onlineThumb:" plus the whole source
            // key. An empty value or a failed load falls back to decoding the source itself at
            // 480x270.
            String key = "onlineThumb:".concat(str);
            String cachedThumb = "";
            String string = sharedPreferences.getString(key, "");
            if (string != null) {
                cachedThumb = string;
            }
            if (cachedThumb.length() <= 0 || (wallpaperAsset = onlineWallpapers.loadThumbnail(context, cachedThumb)) == null) {
                wallpaperAsset = OnlineWallpapers.decodeSampled(context, str, 480, 270);
            }
        } else if (StringUtils3.startsWith(str, "phone:", false)) {
            File file = new File(new File(settingsActivity.getFilesDir(), "phone"), StringUtils.removePrefix(str, "phone:"));
            if (file.isFile()) {
                Object result;
                try {
                    BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
                    boundsOptions.inJustDecodeBounds = true;
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                    BitmapFactory.decodeFile(file.getPath(), boundsOptions);
                    int sampleSize = 1;
                    // Double the sample size until the next halving would drop both sides below 480x270.
                    while (boundsOptions.outWidth / (sampleSize * 2) >= 480 || boundsOptions.outHeight / (sampleSize * 2) >= 270) {
                        // Example: a 1920x1080 photo goes to 2, then 4 because 1920/4 is still
                        // 480, then stops because 1920/8 and 1080/8 give 240 and 135, so it
                        // decodes at 480x270.
                        sampleSize *= 2;
                    }
                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                    decodeOptions.inSampleSize = sampleSize;
                    decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                    result = BitmapFactory.decodeFile(file.getPath(), decodeOptions);
                } catch (Throwable th) {
                    result = new Failure(th);
                }
                // Any exception during decoding yields null here, and a null result goes on to the
                // fallback thumbnail below.
                wallpaperAsset = (Bitmap) (result instanceof Failure ? null : result);
            } else {
                wallpaperAsset = null;
            }
        } else if (StringUtils3.startsWith(str, "asset:", false)) {
            Object result;
            try {
                String name = StringUtils.removePrefix(str, "asset:");
                // Example: "asset:beach.jpg" becomes "beach.webp", so
                // "wallpapers/beach-thumb.webp" is tried first and then "wallpapers/beach.webp" at
                // quarter size.
                if (StringUtils3.endsWith(name, ".jpg", false)) {
                    name = StringUtils.removeSuffix(name, ".jpg").concat(".webp");
                }
                String thumbName = StringUtils.substringBeforeLast(name, '.').concat("-thumb.webp");
                Object thumbResult = decodeAsset(settingsActivity, "wallpapers/".concat(thumbName), options);
                // A failed thumbnail decode becomes null, so the full-size attempt still runs.
                result = (Bitmap) (thumbResult instanceof Failure ? null : thumbResult);
                // No prebuilt thumbnail: decode the full wallpaper at a quarter size.
                if (result == null) {
                    BitmapFactory.Options fullOptions = new BitmapFactory.Options();
                    fullOptions.inSampleSize = 4;
                    fullOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                    result = decodeAsset(settingsActivity, "wallpapers/".concat(name), fullOptions);
                }
            } catch (Throwable th) {
                result = new Failure(th);
            }
            wallpaperAsset = (Bitmap) (result instanceof Failure ? null : result);
        } else {
            MediaItem photoItem;
            // A blank key skips the search and goes straight to the fallback.
            if (!StringUtils.isBlank(str)) {
                Iterator it2 = settingsActivity.getGallery().getMediaItems().iterator();
                Object found;
                while (true) {
                    if (!it2.hasNext()) {
                        found = null;
                        break;
                    }
                    found = it2.next();
                    MediaItem galleryItem = (MediaItem) found;
                    if (StringUtils2.areEqual(galleryItem.type, "photo") && galleryItem.id.equals(str)) {
                        break;
                    }
                }
                photoItem = (MediaItem) found;
            } else {
                photoItem = null;
            }
            if (photoItem != null) {
                // A non-empty assetPath that does not start with "http" names a bundled asset.
                // Anything else is loaded through the gallery and copied, so the copy can be
                // recycled.
                if (photoItem.assetPath.length() > 0 && !StringUtils3.startsWith(photoItem.assetPath, "http", false)) {
                    Object result = decodeAsset(settingsActivity, photoItem.assetPath, options);
                    wallpaperAsset = (Bitmap) (result instanceof Failure ? null : result);
                } else {
                    Bitmap cached = settingsActivity.getGallery().loadCachedBitmap(photoItem);
                    wallpaperAsset = cached != null ? cached.copy(Bitmap.Config.RGB_565, false) : null;
                }
            } else {
                wallpaperAsset = null;
            }
        }
        // Any source that produced nothing, including an unknown photo id, falls back to the
        // bundled golden thumbnail; if that also fails, both results stay null.
        if (wallpaperAsset == null) {
            Object result = decodeAsset(settingsActivity, "wallpapers/golden-thumb.webp", options);
            wallpaperAsset = (Bitmap) (result instanceof Failure ? null : result);
        }
        // Decoding can take a while, so the request is checked again before results are built and
        // posted.
        if (settingsActivity.isDestroyed() || i != settingsActivity.wallpaperRequestId) {
            return;
        }
        // The thumbnail is always scaled to exactly 480x270, whatever the source's aspect ratio.
        Bitmap thumb = (wallpaperAsset == null || wallpaperAsset.isRecycled()) ? null : Bitmap.createScaledBitmap(wallpaperAsset, 480, 270, true);
        if (!z && wallpaperAsset != null && !wallpaperAsset.isRecycled()) {
            // keepOriginal only suppresses the preview; the thumbnail is still produced.
            preview = DialogFactory.preparePreview(wallpaperAsset);
        }
        // Online bitmaps are kept; anything not handed on is recycled.
        if (!StringUtils3.startsWith(str, "online:", false) && wallpaperAsset != null && wallpaperAsset != thumb && wallpaperAsset != preview && !wallpaperAsset.isRecycled()) {
            wallpaperAsset.recycle();
        }
        // The request id travels with the results, and thumb and preview may each be null.
        settingsActivity.handler.post(new BackgroundTask8(settingsActivity, i, thumb, preview, (byte) 10));
    }

    // Decodes an asset with the given options; any failure comes back as a Failure.
    private static Object decodeAsset(SettingsActivity settingsActivity, String path, BitmapFactory.Options options) {
        try {
            InputStream open = settingsActivity.getAssets().open(path);
            Object decodeStream;
            try {
                decodeStream = BitmapFactory.decodeStream(open, null, options);
            } catch (Throwable th) {
                // The stream is closed before the error is rethrown, and closed the same way after
                // a normal decode.
                CloseableUtils.closeFinally(open, th);
                throw th;
            }
            CloseableUtils.closeFinally(open, null);
            return decodeStream;
        } catch (Throwable th) {
            return new Failure(th);
        }
    }
}
