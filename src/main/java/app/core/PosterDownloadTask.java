/*
 * Loads one Watch Next poster: from the disk cache when it holds it, else downloads it to a temp
 * file and makes the cached thumbnail from it; the waiting callbacks get the result either way.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PosterDownloadTask implements Runnable {
    public final DiskLruCache cache;
    public final String imageUri;
    public final AtomicBoolean done;
    public final Context context;

    public PosterDownloadTask(DiskLruCache cache, String imageUri, AtomicBoolean done, Context context) {
        this.cache = cache;
        this.imageUri = imageUri;
        this.done = done;
        this.context = context;
    }

    @Override
    public final void run() {
        Bitmap bitmap = null;
        try {
            File cached = this.cache.getFile(this.imageUri);
            if (cached != null) {
                bitmap = BitmapFactory.decodeFile(cached.getPath());
            }
            if (bitmap == null) {
                File downloaded = WatchNextUtils.downloadToTempFile(this.context, this.imageUri);
                if (downloaded != null) {
                    try {
                        bitmap = WatchNextUtils.decodeThumbnail(this.cache, this.imageUri, downloaded);
                    } finally {
                        downloaded.delete();
                    }
                }
            }
        } catch (Throwable ignored) {
            bitmap = null;
        }
        WatchNextUtils.notifyPosterCallbacks(this.done, this.imageUri, bitmap);
    }
}
