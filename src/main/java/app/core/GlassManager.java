/*
 * Produces and tracks a blurred, downscaled copy of the wallpaper for glass-style surfaces. setWallpaper()
 * records the wallpaper through a weak reference, increments a generation counter and queues a
 * BlurTask on a one-thread executor. blur() is the blur routine: it scales to 320x180 ARGB_8888 and
 * runs three row-then-column passes in reusable buffers. getGlassDrawable() gives each view a single
 * GlassDrawable, found through a view tag, and tracks it weakly. reloadSettings() re-reads preferences and
 * forces the current wallpaper to be processed again.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.redesk.launcher.R;
import ru.brivotra.launcher.MainActivity;

public final class GlassManager {
    public static volatile Bitmap cachedWallpaper;
    public Bitmap blurredBitmap;
    /**
     * Built with one thread and a queue of capacity 1, so at most one blur runs and one waits.
     * Further submissions go to RetryRejectedHandler.
     */
    public final ThreadPoolExecutor blurExecutor;
    public final Context context;
    public boolean glassEnabled;
    /**
     * Weak so the manager does not keep the wallpaper bitmap alive. setWallpaper() compares the caller's
     * bitmap to this referent by identity to decide whether anything changed.
     */
    public WeakReference wallpaperRef;
    public final ArrayList surfaces;
    public boolean alwaysBlur;
    public boolean fullGlassQuality;
    public boolean paused;
    public final Handler mainHandler;
    public final SharedPreferences prefs;
    /**
     * Lazily allocated in blur() and then reused. pixelBuffer and scratchBuffer hold 57600 ints,
     * which is 320*180 pixels; the three column sum arrays hold 320 ints, one per column.
     */
    public volatile int[] pixelBuffer;
    public volatile int[] scratchBuffer;
    public volatile int[] columnSumsA;
    public volatile int[] columnSumsB;
    public volatile int[] columnSumsC;
    /**
     * Incremented on every wallpaper change accepted by setWallpaper(). The value at submit time is handed to
     * each BlurTask.
     */
    public int generation;

    static {
        // Created only for the side effects of its construction.
        new DialogFactory((byte) 28);
    }

    public GlassManager(MainActivity mainActivity) {
        Context applicationContext = mainActivity.getApplicationContext();
        this.context = applicationContext;
        this.mainHandler = new Handler(Looper.getMainLooper());
        ArrayBlockingQueue arrayBlockingQueue = new ArrayBlockingQueue(1);
        NamedThreadFactory2 threadFactory = new NamedThreadFactory2((byte) 3);
        RetryRejectedHandler rejectedHandler = new RetryRejectedHandler();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // Keeps a single thread, and allowCoreThreadTimeOut lets it exit after 15 idle seconds
        // instead of living for the whole process.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 15, timeUnit, arrayBlockingQueue, threadFactory, rejectedHandler);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        this.blurExecutor = threadPoolExecutor;
        this.surfaces = new ArrayList();
        this.prefs = mainActivity.getSharedPreferences("home", 0);
        // Glass is on unless reduceTransparency is set; a missing key therefore means enabled.
        this.glassEnabled = !this.prefs.getBoolean("reduceTransparency", false);
        // True only for the exact value "full". Both the default "light" and any other value give
        // false.
        this.fullGlassQuality = StringUtils2.areEqual(this.prefs.getString("glassQuality", "light"), "full");
    }

    /**
     * Prunes the tracked surface list in place through CollectionHelpers.removeAllMatching. It runs
     * after each wallpaper or settings change and from reloadSettings().
     */
    public final void refreshSurfaces() {
        CollectionHelpers.removeAllMatching(this.surfaces, new TypedValueConverter((byte) 5));
    }

    /**
     * Always returns a new mutable 320x180 ARGB_8888 bitmap holding the blurred image. It never
     * modifies or recycles the caller's bitmap.
     */
    public final Bitmap blur(Bitmap bitmap) {
        Bitmap copy;
        if (bitmap.getWidth() == 320 && bitmap.getHeight() == 180) {
            copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, 320, 180, true);
            createScaledBitmap.getClass();
            // createScaledBitmap can hand back the source itself, or an immutable or differently
            // configured bitmap. In those cases it is copied to a mutable ARGB_8888 bitmap, and
            // the intermediate is recycled only if it is not the caller's bitmap.
            if (createScaledBitmap == bitmap || !createScaledBitmap.isMutable() || createScaledBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap copy2 = createScaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
                if (createScaledBitmap != bitmap) {
                    createScaledBitmap.recycle();
                }
                createScaledBitmap = copy2;
            }
            copy = createScaledBitmap;
        }
        int[] pixels = this.pixelBuffer;
        if (pixels == null) {
            pixels = new int[57600];
            this.pixelBuffer = pixels;
        }
        int[] scratch = this.scratchBuffer;
        if (scratch == null) {
            scratch = new int[57600];
            this.scratchBuffer = scratch;
        }
        int[] sumsA = this.columnSumsA;
        if (sumsA == null) {
            sumsA = new int[320];
            this.columnSumsA = sumsA;
        }
        int[] sumsB = this.columnSumsB;
        if (sumsB == null) {
            sumsB = new int[320];
            this.columnSumsB = sumsB;
        }
        int[] sumsC = this.columnSumsC;
        if (sumsC == null) {
            sumsC = new int[320];
            this.columnSumsC = sumsC;
        }
        // Reads with a stride of 320, which matches the buffer width, so row r starts at index
        // r*320.
        copy.getPixels(pixels, 0, 320, 0, 0, 320, 180);
        // Each pass blurs rows from pixels into scratch, then columns from scratch back into
        // pixels. After the three passes the final result is therefore in pixels.
        for (int i = 0; i < 3; i++) {
            DialogFactory.blurRows(pixels, scratch);
            DialogFactory.blurColumns(scratch, pixels, sumsA, sumsB, sumsC);
        }
        copy.setPixels(pixels, 0, 320, 0, 0, 320, 180);
        return copy;
    }

    /**
     * Clearing wallpaperRef before calling setWallpaper() makes the same non-null bitmap count as a change:
     * the old referent is now null. The wallpaper is then blurred again under the new glass
     * settings. If the referent was already collected, bitmap is null and setWallpaper() only clears an
     * existing blur.
     */
    public final void reloadSettings() {
        SharedPreferences sharedPreferences = this.prefs;
        this.glassEnabled = !sharedPreferences.getBoolean("reduceTransparency", false);
        this.fullGlassQuality = StringUtils2.areEqual(sharedPreferences.getString("glassQuality", "light"), "full");
        Reference reference = this.wallpaperRef;
        Bitmap bitmap = reference == null ? null : (Bitmap) reference.get();
        this.wallpaperRef = null;
        setWallpaper(bitmap);
        refreshSurfaces();
    }

    /**
     * Returns the GlassDrawable already tagged on the view if there is one, so repeated calls for
     * a view share one drawable. The radius is converted from dp to pixels before construction.
     */
    public final GlassDrawable getGlassDrawable(View view, float radiusDp, float intensity, boolean clip) {
        ArrayList arrayList = this.surfaces;
        Object tag = view.getTag(R.id.glass_surface);
        GlassDrawable glassDrawable = tag instanceof GlassDrawable ? (GlassDrawable) tag : null;
        if (glassDrawable != null) {
            return glassDrawable;
        }
        // Once more than 32 surfaces are tracked, the list is pruned before each new one is added,
        // which keeps it from growing with every view ever decorated.
        if (arrayList.size() > 32) {
            CollectionHelpers.removeAllMatching(arrayList, new TypedValueConverter((byte) 6));
        }
        GlassDrawable glassDrawable2 = new GlassDrawable(view, this, AppStyle.dpToPx(this.context, radiusDp), intensity, clip);
        view.setTag(R.id.glass_surface, glassDrawable2);
        arrayList.add(new WeakReference(glassDrawable2));
        return glassDrawable2;
    }

    /**
     * Acts only when the bitmap differs by identity from the current referent, or when it is null
     * and a blurred bitmap still exists. Calling again with the same wallpaper is a no-op.
     */
    public final void setWallpaper(Bitmap bitmap) {
        Reference reference = this.wallpaperRef;
        if ((reference == null ? null : (Bitmap) reference.get()) != bitmap || (bitmap == null && this.blurredBitmap != null)) {
            this.wallpaperRef = bitmap == null ? null : new WeakReference(bitmap);
            this.generation++;
            if (bitmap == null) {
                this.blurredBitmap = null;
                refreshSurfaces();
                return;
            }
            // With glass off and no forced blur, the blur is dropped and no task is queued.
            if (!this.glassEnabled && !this.alwaysBlur) {
                this.blurredBitmap = null;
                refreshSurfaces();
                return;
            }
            // With alwaysBlur the old blurred bitmap is dropped before queuing. With only
            // glassEnabled it is left in place while the new task is queued.
            if (this.alwaysBlur) {
                this.blurredBitmap = null;
                refreshSurfaces();
            }
            this.blurExecutor.execute(new BlurTask(this, bitmap, this.generation));
        }
    }
}
