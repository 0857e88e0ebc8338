/*
 * Delivers a loaded bitmap pair to a `WallpaperBackground`. If the view is still live and `token`
 * matches its `requestId`, the task installs `bitmap` as the shown image and `previousBitmap` as
 * `baseBitmap`. It then reapplies dimming, restarts rotation timing and updates panning. Otherwise
 * the result is stale and both bitmaps are recycled.
 */
package app.core;

import android.graphics.Bitmap;
import android.os.SystemClock;

public final class BitmapSwapTask implements Runnable {
    public final Bitmap bitmap;
    public final Bitmap previousBitmap;
    public final float scaleX;
    public final float scaleY;
    public final WallpaperBackground view;
    public final int token;

    public BitmapSwapTask(WallpaperBackground view, int token, Bitmap bitmap, Bitmap previousBitmap, float scaleX, float scaleY) {
        this.view = view;
        this.token = token;
        this.bitmap = bitmap;
        this.previousBitmap = previousBitmap;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public final void run() {
        WallpaperBackground wallpaperView = this.view;
        int token = this.token;
        Bitmap bitmap = this.bitmap;
        Bitmap previousBitmap = this.previousBitmap;
        float scaleX = this.scaleX;
        float scaleY = this.scaleY;
        // A `requestId` other than `token` means this result belongs to another request, so its
        // bitmaps are freed below instead of shown.
        if (!wallpaperView.released && token == wallpaperView.requestId) {
            wallpaperView.loading = false;
            wallpaperView.currentBitmap = bitmap;
            wallpaperView.baseBitmap = previousBitmap;
            wallpaperView.dimmedBitmap = null;
            wallpaperView.imageView.setImageBitmap(bitmap);
            wallpaperView.callbacks.invoke(scaleX, scaleY);
            wallpaperView.setDimmed(wallpaperView.dimmed);
            // Rotation timing restarts from the moment the new image appears.
            wallpaperView.lastRotateTime = SystemClock.elapsedRealtime();
            wallpaperView.scheduleRotation();
            wallpaperView.updatePanAnimation();
            return;
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (previousBitmap != null) {
            previousBitmap.recycle();
        }
    }
}
