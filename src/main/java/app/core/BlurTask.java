// GlassManager's background blur of one wallpaper; the result is kept only if no newer wallpaper came.
package app.core;

import android.graphics.Bitmap;

public final class BlurTask implements Runnable {
    public final GlassManager manager;
    public final Bitmap wallpaper;
    public final int generation;

    public BlurTask(GlassManager manager, Bitmap wallpaper, int generation) {
        this.manager = manager;
        this.wallpaper = wallpaper;
        this.generation = generation;
    }

    @Override
    public final void run() {
        GlassManager manager = this.manager;
        if (manager.generation != generation || wallpaper.isRecycled()) return;
        Bitmap blurred = manager.blur(wallpaper);
        manager.mainHandler.post(() -> {
            if (manager.generation != generation) return;
            manager.blurredBitmap = blurred;
            // Redraws the visible glass surfaces with the new blur and drops collected ones.
            manager.refreshSurfaces();
        });
    }
}
