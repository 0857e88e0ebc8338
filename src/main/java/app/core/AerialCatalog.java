// The screensaver's aerial videos: the video entries of the wallpaper catalogue, read ahead on the I/O executor so that an aerial or mixed source finds them loaded.
package app.core;

import android.content.Context;

public final class AerialCatalog {
    private AerialCatalog() {
    }

    public static void prefetch(Context context) {
        Context appContext = context.getApplicationContext();
        // DialogFactory.loadWallpaperCatalog keeps the catalogue once read, so this only warms it.
        ShoreExecutors.ioExecutor.execute(() -> new WallpaperLoader(appContext).filterVideos("Все"));
    }
}
