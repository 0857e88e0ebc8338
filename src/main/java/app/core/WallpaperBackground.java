/*
 * Picks a wallpaper source from preferences and the time of day. It decodes that source off the
 * main thread, at a size and pixel format suited to the device tier. It then posts the full
 * bitmap, a 320x180 preview and that preview's brightness to a main-thread swap task. The volatile
 * requestId is a generation counter: every load increments it, and decodes holding an older id
 * return early. onResume decides whether to reload or rotate, then schedules the next rotation,
 * and onPause cancels it. setDimmed and updatePanAnimation switch between a tinted still image and
 * a slow looping pan.
 */
package app.core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import ru.brivotra.launcher.MainActivity;

/** Wallpaper loading, dimming, and slow pan animation. */
public final class WallpaperBackground {
  /**
   * Bundled fallback images under the wallpapers asset folder, picked by the stored wallpaper
   * index when no other source yields a bitmap.
   */
  public static final String[] WALLPAPER_FILES = {
    "golden.webp", "alpine.webp", "misty.webp", "cove.webp", "night.webp"
  };
  /**
   * Every decoded wallpaper is scaled into this 320x180 box for brightness measurement, whatever
   * its aspect ratio.
   */
  public static final Rect PREVIEW_RECT = new Rect(0, 0, 320, 180);
  /**
   * Color drawn over the wallpaper when dimmed, used both as the ImageView color filter and baked
   * into dimmedBitmap.
   */
  public static final int tintColor = 0xBE0B111B;

  /**
   * Receives from setDimmed the bitmap to show.
   */
  public final LauncherCallback target;
  public final PhotoScrimUpdater callbacks;
  public final Context appContext;
  /**
   * Runs blank, asset, phone and local-photo decodes; loadExecutor takes online and other photo
   * loads as well as favorite picks.
   */
  public final ThreadPoolExecutor bgExecutor;
  public final ThreadPoolExecutor loadExecutor;
  /**
   * Results are posted back through this main-looper handler, which also carries the rotation
   * timer.
   */
  public final Handler mainHandler;
  public final SharedPreferences prefs;
  public final WallpaperLoader photoRepo;
  public final ImageView imageView;
  /**
   * Posted on mainHandler to rotate the wallpaper; it is removed before each reschedule, so at
   * most one is pending.
   */
  public final BackgroundTask2 rotateTask;

  /**
   * A decode whose id no longer matches this value gives up before decoding.
   */
  public volatile int requestId;
  /**
   * Source of the latest requested load; onResume compares it with chooseSource to decide whether
   * to reload.
   */
  public volatile String currentSource;
  public volatile boolean loading;
  public boolean resumed;
  /**
   * Checked at the start of decodeAndPublish, so queued decodes skip their work once this is set.
   */
  public volatile boolean released;
  /**
   * Measured with elapsedRealtime so rotation intervals ignore wall-clock changes; it starts at
   * construction.
   */
  public long lastRotateTime;
  public ValueAnimator panAnimator;
  /**
   * Kept so the dimmed variant can be rebuilt from it when dimmedBitmap is missing or recycled.
   */
  public Bitmap baseBitmap;
  public Bitmap dimmedBitmap;
  /**
   * onResume treats a non-null value as a wallpaper already on screen.
   */
  public Bitmap currentBitmap;

  public boolean dimmed;

  public WallpaperBackground(
      MainActivity host,
      ImageView imageView,
      LauncherCallback target,
      PhotoScrimUpdater callbacks) {
    this.imageView = imageView;
    this.target = target;
    this.callbacks = callbacks;
    Context appCtx = host.getApplicationContext();
    this.appContext = appCtx;
    this.bgExecutor = ShoreExecutors.decodeExecutor;
    this.loadExecutor = ShoreExecutors.ioExecutor;
    this.mainHandler = new Handler(Looper.getMainLooper());
    // Mode 0 is MODE_PRIVATE; these preferences hold the wallpaper index, favorites, background
    // photo and rotation overrides.
    this.prefs = host.getSharedPreferences("home", 0);
    this.photoRepo = new WallpaperLoader(host);
    this.currentSource = "";
    this.lastRotateTime = SystemClock.elapsedRealtime();
    this.rotateTask = new BackgroundTask2(host, this, (byte) 11);
  }

  public static boolean isNordicWallpaper(String source) {
    // Locale.ROOT keeps the lowercasing independent of the device language. Matching sources keep
    // ARGB_8888 even on tiers that otherwise decode to RGB_565.
    String lower = source.toLowerCase(Locale.ROOT);
    return TextUtils2.contains(lower, "nord") || TextUtils2.contains(lower, "fjord") || TextUtils2.contains(lower, "waves");
  }

  /** Average luminance of the top and bottom bands of a downscaled bitmap. */
  public static Pair2 measureBrightness(Bitmap bitmap) {
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    // Degenerate bitmaps get the same 0.28/0.25 defaults that are used when decoding or measuring
    // fails.
    if (w <= 0 || h <= 0) return PairUtils.pair(0.28f, 0.25f);
    // The top band is the first 30% of rows and the bottom band runs from 65% down. The clamps
    // keep each band at least one row, so a one-row bitmap counts in both. For 320x180, topMax is
    // 54 and bottomMin is 117.
    int topMax = MathUtils.coerceAtLeast((int) (h * 0.3f), 1);
    int bottomMin = MathUtils.coerceAtMost((int) (h * 0.65f), h - 1);
    // Samples a grid of about 16 by 12 points rather than every pixel. For 320x180 the steps are
    // 20 and 15, giving rows 0, 15, 30 and 45 on top and rows 120, 135, 150 and 165 at the bottom,
    // with 64 samples each.
    int stepX = MathUtils.coerceAtLeast(w / 16, 1);
    int stepY = MathUtils.coerceAtLeast(h / 12, 1);
    float top = 0f;
    float bottom = 0f;
    int topN = 0;
    int bottomN = 0;
    for (int y = 0; y < h; y += stepY) {
      for (int x = 0; x < w; x += stepX) {
        int c = bitmap.getPixel(x, y);
        // Unpacks the ARGB int (blue in the low byte, red in bits 16-23) and weights the channels
        // 0.299, 0.587 and 0.114 for perceived luminance, scaled to 0..1.
        float lum = ((c & 255) * 0.114f + (((c >>> 8) & 255) * 0.587f + ((c >>> 16) & 255) * 0.299f)) / 255f;
        if (y < topMax) {
          top += lum;
          topN++;
        }
        if (y >= bottomMin) {
          bottom += lum;
          bottomN++;
        }
      }
    }
    float topAvg = topN > 0 ? top / topN : 0.28f;
    float bottomAvg = bottomN > 0 ? bottom / bottomN : 0.25f;
    return PairUtils.pair(topAvg, bottomAvg);
  }

  /**
   * Returns the bitmap turned upright according to its EXIF orientation tag; any read error counts
   * as orientation 1, meaning no change.
   */
  public static Bitmap applyExifRotation(String filePath, Bitmap bitmap) {
    Object exifRes;
    try {
      exifRes = new ExifInterface(filePath).getAttributeInt("Orientation", 1);
    } catch (Throwable t) {
      exifRes = StringUtils.createFailure(t);
    }
    int orientation = 1;
    if (!Result2.isFailure(exifRes)) {
      orientation = ((Number) exifRes).intValue();
    }
    Matrix matrix = new Matrix();
    // Handles only the mirror values (2, 4) and the rotation values (3, 6, 8); every other value
    // returns the input untouched.
    switch (orientation) {
      case 2: matrix.preScale(-1f, 1f); break;
      case 3: matrix.postRotate(180f); break;
      case 4: matrix.preScale(1f, -1f); break;
      case 6: matrix.postRotate(90f); break;
      case 8: matrix.postRotate(270f); break;
      default: return bitmap;
    }
    Object result = bitmap;
    try {
      result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      // The input is recycled only when a new bitmap was made, because createBitmap can return the
      // same instance. On any failure the original bitmap is returned.
      if (result != bitmap) bitmap.recycle();
    } catch (Throwable t) {
      result = StringUtils.createFailure(t);
    }
    return Result2.isFailure(result) ? bitmap : (Bitmap) result;
  }

  /**
   * Runs on a background executor. The stale check happens once, before the costly decode, and the
   * id is then passed on to the swap task together with the results.
   */
  public void decodeAndPublish(int requestId, String currentSource, String fileName) {
    if (released || requestId != this.requestId) return;
    Object bitmapRes;
    try {
      bitmapRes = resolveBitmap(currentSource, fileName);
    } catch (Throwable t) {
      bitmapRes = StringUtils.createFailure(t);
    }
    // Each stage degrades instead of throwing: a failed decode leaves the bitmap and preview null
    // and the brightness at its defaults, and these are still posted.
    Bitmap bitmap = Result2.isFailure(bitmapRes) ? null : (Bitmap) bitmapRes;
    Object baseBitmapRes = bitmap;
    if (bitmap != null) {
      try {
        Bitmap dst = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        // Paint flag 2 is FILTER_BITMAP_FLAG, which smooths the downscale into the preview.
        new Canvas(dst).drawBitmap(bitmap, null, PREVIEW_RECT, new Paint(2));
        baseBitmapRes = dst;
      } catch (Throwable t) {
        baseBitmapRes = StringUtils.createFailure(t);
      }
    }
    Bitmap base = Result2.isFailure(baseBitmapRes) ? null : (Bitmap) baseBitmapRes;
    Pair2 brightnessRes = PairUtils.pair(0.28f, 0.25f);
    if (base != null) {
      Object r;
      try {
        r = measureBrightness(base);
      } catch (Throwable t) {
        r = StringUtils.createFailure(t);
      }
      brightnessRes = Result2.isFailure(r) ? null : (Pair2) r;
      if (brightnessRes == null) brightnessRes = PairUtils.pair(0.28f, 0.25f);
    }
    float topBright = ((Number) brightnessRes.getFirst()).floatValue();
    float bottomBright = ((Number) brightnessRes.getSecond()).floatValue();
    // Posting to the main handler keeps view and field updates on the UI thread.
    mainHandler.post(new BitmapSwapTask(this, requestId, bitmap, base, topBright, bottomBright));
  }

  /**
   * Decodes an asset in two passes, bounds first and then a sampled decode, and returns null on
   * any failure, including a missing asset.
   */
  public Bitmap decodeAsset(int screenW, int screenH, String assetPath, boolean useRgb565) {
    Context appCtx = appContext;
    Object result = null;
    try {
      String path = assetPath;
      // A .jpg name is opened as the .webp asset with the same base name.
      if (StringUtilsKt.endsWith(path, ".jpg")) {
        path = TextUtils2.removeSuffix(path, ".jpg") + ".webp";
      }
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inJustDecodeBounds = true;
      InputStream is = appCtx.getAssets().open(path);
      Throwable localThr = null;
      // The bounds pass consumes this stream, so it is closed here and the asset is reopened for
      // the real decode.
      try { BitmapFactory.decodeStream(is, null, opts); } catch (Throwable t) { localThr = t; throw t; } finally { CloseUtils.closeFinally(is, localThr); }
      // Halve the resolution until the image fits within 4/3 of the target size.
      int sample = 1;
      // Example: a 1920x1080 target gives limits of 2560x1440. A 4000x3000 image needs a sample of
      // 4, because at 2 it is 2000x1500 and 1500 still exceeds 1440, while at 4 it is 1000x750. If
      // the bounds pass fails, the sizes are -1 and the sample stays 1.
      int w = opts.outWidth; int h = opts.outHeight;
      while (w / sample > screenW * 4 / 3 || h / sample > screenH * 4 / 3) sample *= 2;
      opts.inJustDecodeBounds = false;
      opts.inSampleSize = sample;
      // RGB_565 halves the memory per pixel, and dithering masks the banding it causes.
      opts.inPreferredConfig = useRgb565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
      if (useRgb565) opts.inDither = true;
      opts.inMutable = false;
      InputStream is2 = appCtx.getAssets().open(path);
      localThr = null;
      try { result = BitmapFactory.decodeStream(is2, null, opts); } catch (Throwable t) { localThr = t; throw t; } finally { CloseUtils.closeFinally(is2, localThr); }
    } catch (Throwable t) {
      result = StringUtils.createFailure(t);
    }
    return (Bitmap) (Result2.isFailure(result) ? null : result);
  }

  /**
   * Tries sources in order and falls through on null: online, phone file, asset, then a photo
   * media item matched by id (its asset path, then its thumbnail), and finally the bundled file
   * named by fileName.
   */
  public Bitmap resolveBitmap(String currentSource, String fileName) {
    Context appCtx = this.appContext;
    // Low-end or potato devices cap the target at 1280x720 and others at 1920x1080; the decoders
    // allow up to 4/3 of that.
    boolean isLow = LauncherModelProvider.isLowEndDevice(appCtx) || LauncherModelProvider.isPotatoTier(appCtx);
    String tier = LauncherModelProvider.detectDeviceTier(appCtx);
    // Only the full tier decodes in ARGB_8888.
    boolean useRgb565 = !(StringUtils.areEqual(tier, "full") && !LauncherModelProvider.isPotatoTier(appCtx));
    int maxW = isLow ? 1280 : 1920;
    int maxH = isLow ? 720 : 1080;
    // Sources with a nordic keyword always keep ARGB_8888.
    boolean rgb565ForSource = useRgb565 && !isNordicWallpaper(currentSource);
    if (StringUtilsKt.startsWith(currentSource, "online:")) {
      Bitmap onlineBitmap = OnlineWallpapers.decodeSampled(appCtx, currentSource, maxW, maxH);
      if (onlineBitmap != null) return onlineBitmap;
    }
    if (StringUtilsKt.startsWith(currentSource, "phone:")) {
      // Phone wallpapers live under filesDir/phone and are named by the text after the prefix.
      File phoneFile = new File(new File(appCtx.getFilesDir(), "phone"), TextUtils2.removePrefix(currentSource, "phone:"));
      if (phoneFile.isFile()) {
        Object r;
        try {
          BitmapFactory.Options bOpts = new BitmapFactory.Options();
          bOpts.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(phoneFile.getPath(), bOpts);
          // Uses the same halving rule as decodeAsset; with the 1280x720 cap, integer division
          // makes the limits 1706x960.
          int sample = 1;
          int w = bOpts.outWidth; int h = bOpts.outHeight;
          while (w / sample > maxW * 4 / 3 || h / sample > maxH * 4 / 3) sample *= 2;
          String filePath = phoneFile.getPath();
          BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
          decodeOpts.inSampleSize = sample;
          decodeOpts.inPreferredConfig = rgb565ForSource ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
          if (rgb565ForSource) decodeOpts.inDither = true;
          decodeOpts.inMutable = false;
          Bitmap bmp = BitmapFactory.decodeFile(filePath, decodeOpts);
          if (bmp != null) {
            String fp = phoneFile.getPath();
            // Only this source gets EXIF orientation applied, since its files can carry a rotation
            // tag.
            r = applyExifRotation(fp, bmp);
          } else {
            r = null;
          }
        }
        catch (Throwable t) { r = StringUtils.createFailure(t); }
        // Once the phone file exists, its result is returned directly, even when null, and the
        // later sources are not tried.
        return (Bitmap) (Result2.isFailure(r) ? null : r);
      }
    }
    if (StringUtilsKt.startsWith(currentSource, "asset:")) {
      String assetPath = TextUtils2.removePrefix(currentSource, "asset:");
      String fullAsset = "wallpapers/".concat(assetPath);
      Bitmap bmp = decodeAsset(maxW, maxH, fullAsset, useRgb565 && !isNordicWallpaper(assetPath));
      if (bmp != null) return bmp;
    }
    Object item = null;
    if (!TextUtils2.isBlank(currentSource)) {
      // A linear scan for the first item of kind photo whose id equals the source; blank sources
      // skip the scan.
      for (Object o : photoRepo.getMediaItems()) {
        MediaItem m = (MediaItem) o;
        if (StringUtils.areEqual(m.type, "photo") && StringUtils.areEqual(m.id, currentSource)) { item = o; break; }
      }
    }
    MediaItem found = (MediaItem) item;
    if (found != null && found.assetPath.length() > 0) {
      String path = found.assetPath;
      // A nordic keyword in either the id or the path keeps full color.
      boolean nord = isNordicWallpaper(found.id) || isNordicWallpaper(path);
      Bitmap bmp = decodeAsset(maxW, maxH, path, useRgb565 && !nord);
      if (bmp != null) return bmp;
    }
    if (found != null) {
      Bitmap bmp = photoRepo.loadThumbnail(found, maxW, maxH);
      if (bmp != null) return bmp;
    }
    // Last resort, reached whenever every earlier source returned null.
    return decodeAsset(maxW, maxH, Strings.concat("wallpapers/", fileName), useRgb565 && !isNordicWallpaper(fileName));
  }

  /**
   * Must run on the main thread, because it touches the ImageView and starts or stops the pan
   * animator.
   */
  public void setDimmed(boolean dimmed) {
    this.dimmed = dimmed;
    if (dimmed) imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
    else imageView.clearColorFilter();
    Bitmap src = dimmed ? dimmedBitmap : baseBitmap;
    // The dimmed bitmap is built lazily as a mutable ARGB_8888 copy of baseBitmap with the tint
    // painted over it, then cached. If the base is missing or the copy fails, target receives
    // null.
    if (dimmed && (src == null || src.isRecycled())) {
      src = null;
      Bitmap base = baseBitmap;
      if (base == null || base.isRecycled()) base = null;
      if (base != null) {
        Object r;
        try {
          Bitmap copy = base.copy(Bitmap.Config.ARGB_8888, true);
          new Canvas(copy).drawColor(tintColor);
          r = copy;
        } catch (Throwable t) { r = StringUtils.createFailure(t); }
        src = Result2.isFailure(r) ? null : (Bitmap) r;
        if (src != null) dimmedBitmap = src;
      }
    }
    // When not dimmed this passes baseBitmap, which may be null.
    target.handle(src);
    // Dimming stops the pan, and undimming may restart it.
    updatePanAnimation();
  }

  /**
   * Returns a wallpaper id or a prefixed source. An empty string means no choice, which makes
   * resolveBitmap fall through to the bundled files.
   */
  public String chooseSource() {
    boolean todExists = StringUtils.areEqual(AppSettings.getString(appContext, "wallRotation"), "tod");
    if (todExists) {
      // The slots are 5-10 morning, 11-16 day and 17-20 evening, with everything else night; for
      // example, both 21:30 and 04:00 map to night.
      int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
      String timeSlot = "night";
      if (hour >= 5 && hour < 11) timeSlot = "morning";
      else if (hour >= 11 && hour < 17) timeSlot = "day";
      else if (hour >= 17 && hour < 21) timeSlot = "evening";
      // A per-slot choice stored as wallFor:<slot> wins over the built-in id for that slot.
      String override = prefs.getString("wallFor:" + timeSlot, "");
      if (override == null) override = "";
      if (override.length() > 0) return override;
      switch (timeSlot) {
        case "morning": return "summit";
        case "day": return "alpine";
        case "evening": return "golden";
        default: return "night";
      }
    }
    String bg = prefs.getString("backgroundPhoto", "");
    return bg != null ? bg : "";
  }

  public void loadNextWallpaper() {
    // Incrementing first makes any in-flight decode for the previous id stale.
    int reqId = ++requestId;
    int wallpaperIndex = prefs.getInt("wallpaper", 0);
    String fileName = WALLPAPER_FILES[MathUtils.coerceToIndex(wallpaperIndex, ArrayUtils.lastIndex(WALLPAPER_FILES))];
    String source = chooseSource();
    currentSource = source;
    loading = true;
    // Blank, asset and phone sources, and ids that DialogFactory.isLocalPhoto accepts, go to
    // bgExecutor; online sources and other photo ids go to loadExecutor.
    boolean isAsset = TextUtils2.isBlank(source) || StringUtilsKt.startsWith(source, "asset:") || StringUtilsKt.startsWith(source, "phone:");
    boolean isOnline = StringUtilsKt.startsWith(source, "online:");
    boolean isPhoto = !isAsset && (isOnline || !DialogFactory.isLocalPhoto(source));
    (isPhoto ? loadExecutor : bgExecutor).execute(
        new BackgroundTask8(this, reqId, source, fileName, (byte) 15));
  }

  /**
   * Reads the favorites, category, photo and fallback file on the calling thread, then hands the
   * choice and the load to ThemeUpdateTask under a fresh request id.
   */
  public void loadFavoriteWallpaper() {
    ++requestId;
    int req = requestId;
    loading = true;
    Set<String> storedFavs = prefs.getStringSet("wallpaperFavs", EmptySet.INSTANCE);
    // A null stored set becomes the empty set.
    Set favs = storedFavs != null ? ListUtils.toSet(storedFavs) : null;
    if (favs == null) favs = EmptySet.INSTANCE;
    // The given default is used when no category is stored, and a null result becomes empty.
    String category = prefs.getString("photoCategory", "Все");
    if (category == null) category = "";
    String photo = prefs.getString("backgroundPhoto", "");
    int wallpaperIndex = prefs.getInt("wallpaper", 0);
    String file = WALLPAPER_FILES[MathUtils.coerceToIndex(wallpaperIndex, ArrayUtils.lastIndex(WALLPAPER_FILES))];
    loadExecutor.execute(
        new ThemeUpdateTask(this, req, favs, photo, file, category, (byte) 3));
  }

  /**
   * Removing first keeps a single pending rotation. Nothing is scheduled while paused, in video
   * background mode, or when the rotation setting gives no positive interval.
   */
  public void scheduleRotation() {
    mainHandler.removeCallbacks(rotateTask);
    String rotation = AppSettings.getString(appContext, "wallRotation");
    long intervalMs = DialogFactory.intervalMillis(rotation);
    if (!resumed || StringUtils.areEqual(prefs.getString("backgroundMode", "photo"), "video") || intervalMs <= 0L) return;
    long elapsed = SystemClock.elapsedRealtime() - lastRotateTime;
    // The delay counts from lastRotateTime and never drops below one minute: with a 30-minute
    // interval and 29.5 minutes elapsed, the 30 s remainder is raised to 60 s.
    mainHandler.postDelayed(rotateTask, MathUtils.coerceAtLeast(intervalMs - elapsed, 60000L));
  }

  public void onResume() {
    resumed = true;
    String chosenSource = chooseSource();
    long elapsed = SystemClock.elapsedRealtime() - lastRotateTime;
    String rotation = AppSettings.getString(appContext, "wallRotation");
    boolean backgroundVideo = StringUtils.areEqual(prefs.getString("backgroundMode", "photo"), "video");
    long intervalMs = DialogFactory.intervalMillis(rotation);
    // A fresh favorite is picked outside video mode when either the setting is open, a wallpaper
    // is shown and 5 s have passed since the last rotation, or a timed non-tod interval has fully
    // elapsed.
    boolean needFreshRandom = !backgroundVideo && (
        (StringUtils.areEqual(rotation, "open") && currentBitmap != null && elapsed >= 5000L) ||
        (intervalMs > 0L && !StringUtils.areEqual(rotation, "tod") && elapsed >= intervalMs));
    // This branch does not call scheduleRotation.
    if (needFreshRandom) {
      loadFavoriteWallpaper();
    } else {
      // When something is shown or loading, it reloads only if the chosen source changed, such as
      // a new time slot in tod mode; with nothing at all, it always loads.
      if (loading || currentBitmap != null) {
        if (!StringUtils.areEqual(chosenSource, currentSource)) loadNextWallpaper();
      } else {
        loadNextWallpaper();
      }
      scheduleRotation();
    }
    updatePanAnimation();
  }

  /**
   * Pausing instead of cancelling lets updatePanAnimation resume the pan from where it stopped.
   */
  public void onPause() {
    resumed = false;
    mainHandler.removeCallbacks(rotateTask);
    ValueAnimator pa = panAnimator;
    if (pa != null) pa.pause();
  }

  public void updatePanAnimation() {
    Context appCtx = appContext;
    boolean reduce = AppSettings.isNightTime(appCtx) && AppSettings.getBoolean(appCtx, "nightCalm", false);
    // The pan runs only while resumed and undimmed, outside the night calm setting, with a photo
    // background and drift motion, on a non-reduced tier and with motion enabled.
    boolean panOn = resumed && !dimmed && !reduce &&
        StringUtils.areEqual(AppSettings.getString(appCtx, "bg"), "photo") &&
        StringUtils.areEqual(AppSettings.getString(appCtx, "bgMotion"), "drift") &&
        !LauncherModelProvider.isReducedTier(appCtx) &&
        AppStyle.isMotionEnabled(appCtx);
    if (panOn) {
      ValueAnimator anim = panAnimator;
      // An existing animator is reused, so repeated calls never stack animators.
      if (anim != null) { if (anim.isPaused()) anim.resume(); }
      else {
        float panPx = AppStyle.dpToPx(appCtx, 16f);
        // Runs a fraction from 0 to 1 over 42 s, reversing forever, so one back-and-forth takes 84
        // s; AnimationUpdater receives it along with a 16dp pan distance.
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.setDuration(42000L);
        va.setRepeatCount(ValueAnimator.INFINITE);
        va.setRepeatMode(ValueAnimator.REVERSE);
        va.setInterpolator(new LinearInterpolator());
        va.addUpdateListener(new AnimationUpdater(this, panPx, (byte)1));
        va.start();
        panAnimator = va;
      }
    } else {
      ImageView iv = imageView;
      ValueAnimator old = panAnimator;
      // Turning the pan off resets the scale and horizontal translation so the image rests in its
      // natural position.
      if (old != null) old.cancel();
      panAnimator = null;
      iv.setScaleX(1f);
      iv.setScaleY(1f);
      iv.setTranslationX(0f);
    }
  }

}
