/*
 * Loads one bitmap for a key as a background task and always hands the result, possibly null, to
 * the main thread. It tries the memory cache, then the disk cache, then each candidate URL in
 * turn, skipping URLs and hosts whose retry time has not yet passed. A decoded bitmap is stored in
 * the memory cache under key. The disk cache uses a separate cache key, so background images do
 * not clash with normal ones.
 */
package app.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public final class PairedArrayList implements Callable {

    public final Config owner;

    public final String key;

    public final String path;

    public final boolean background;

    public final TaskTracker sink;

    public PairedArrayList(Config owner, String key, String path, boolean background, TaskTracker sink) {
        this.owner = owner;
        this.key = key;
        this.path = path;
        this.background = background;
        this.sink = sink;
    }

    @Override
    public final Object call() {
        Config owner = this.owner;
        String key = this.key;
        String path = this.path;
        boolean background = this.background;
        TaskTracker sink = this.sink;
        // A memory-cache hit skips all disk and network work.
        Bitmap bitmap = (Bitmap) owner.bitmapCache.get(key);
        if (bitmap == null) {
            AtomicReference request = sink.cancelRef;
            Bitmap loaded;
            load:
            {
                try {
                    // Backgrounds are cached under their own key and decoded larger
                    String cacheKey = background ? "bg:" + path : path;
                    // Backgrounds decode at 1920x1080 and other images at 780x520.
                    int width = background ? 1920 : 780;
                    int height = background ? 1080 : 520;
                    File cached = owner.diskCache.getFile(cacheKey);
                    if (cached != null) {
                        loaded = Config.decodeSampledBitmap(width, height, cached.getPath());
                        if (loaded != null) {
                            break load;
                        }
                        // A cached file that cannot be decoded is evicted, so the download below
                        // can replace it.
                        owner.diskCache.removeFile(cacheKey);
                    }
                    // Read once, so every backoff check in this loop compares against the same
                    // time.
                    long now = SystemClock.elapsedRealtime();
                    loaded = null;
                    Iterator iterator = Config.expandImageUrls(path, background).iterator();
                    while (iterator.hasNext()) {
                        String url = (String) iterator.next();
                        // Stops trying further URLs once the thread is interrupted or the
                        // repository is closed.
                        if (Thread.currentThread().isInterrupted() || owner.shutdown) {
                            break;
                        }
                        // Skip URLs and hosts that are still backing off
                        Long urlRetryAt = (Long) Config.urlBackoff.get(url);
                        if (urlRetryAt != null && now < urlRetryAt) {
                            continue;
                        }
                        String host;
                        try {
                            host = Uri.parse(url).getHost();
                            // A URL with no parsable host gets an empty host, and host backoff is
                            // then skipped.
                            if (host == null) {
                                host = "";
                            }
                        } catch (Throwable t) {
                            host = "";
                        }
                        Long hostRetryAt = host.length() > 0 ? (Long) Config.hostBackoff.get(host) : null;
                        if (hostRetryAt != null && now < hostRetryAt) {
                            continue;
                        }
                        File downloaded;
                        try {
                            // A failed download moves on to the next URL instead of ending the
                            // whole load.
                            downloaded = owner.downloadImage(url, cacheKey, request);
                        } catch (Throwable t) {
                            downloaded = null;
                        }
                        if (downloaded == null) {
                            continue;
                        }
                        Bitmap decoded = Config.decodeSampledBitmap(width, height, downloaded.getPath());
                        if (decoded != null) {
                            loaded = decoded;
                            break;
                        }
                        // A download that cannot be decoded is evicted before the next URL is
                        // tried.
                        owner.diskCache.removeFile(cacheKey);
                    }
                } catch (Throwable t) {
                    loaded = null;
                }
            }
            bitmap = loaded;
            if (bitmap != null) {
                owner.bitmapCache.put(key, bitmap);
            }
        }
        // Posted even when bitmap is null, so the sink always gets an answer.
        owner.mainHandler.post(new TaskRunnable(owner, key, sink, bitmap, (byte) 1));
        return Unit.INSTANCE;
    }
}
