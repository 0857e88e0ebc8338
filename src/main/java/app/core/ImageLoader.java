/*
 * Loads one drawable resource as a bitmap, downsampled by the given factor, off the main thread.
 * The bitmap is kept through a WeakReference; callbacks that ask while a load runs wait for it and
 * all get the bitmap on the main thread (DispatchTask6 kind 13).
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ImageLoader {
    public final int resId;
    public final int sampleSize;
    public final ArrayList callbacks = new ArrayList();
    public WeakReference cachedBitmap;

    public ImageLoader(int resId, int sampleSize) {
        this.resId = resId;
        this.sampleSize = sampleSize;
    }

    /** Delivers the bitmap to the callback: at once when it is still held, else after the load. */
    public final void load(Context context, ResultCallback2 callback) {
        WeakReference ref = this.cachedBitmap;
        Bitmap cached = ref != null ? (Bitmap) ref.get() : null;
        if (cached != null) {
            callback.onResult(cached);
            return;
        }
        ArrayList waiting = this.callbacks;
        boolean start = waiting.isEmpty();
        waiting.add(callback);
        if (!start) {
            return;
        }
        Context appContext = context.getApplicationContext();
        IconHelper.executor.execute(() -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = Math.max(this.sampleSize, 1);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeResource(appContext.getResources(), this.resId, options);
            } catch (Throwable e) {
                bitmap = null;
            }
            new Handler(Looper.getMainLooper()).post(new DispatchTask6(this, bitmap, (byte) 13));
        });
    }
}
