// Hands one loaded icon (or null) to every caller that waited on its key in AppIconLoader, on the main thread; cancelled callers are skipped.
package app.core;

import android.graphics.Bitmap;

import java.util.List;

public final class ImageDeliveryTask implements Runnable {
    public final AppIconLoader loader;
    /** The ObjectPair(token, callback) waiters taken from the loader's pendingLoads. */
    public final List waiters;
    public final Bitmap bitmap;

    public ImageDeliveryTask(AppIconLoader loader, List waiters, Bitmap bitmap) {
        this.loader = loader;
        this.waiters = waiters;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        for (Object item : this.waiters) {
            ObjectPair waiter = (ObjectPair) item;
            if (waiter.first == null || !waiter.first.isCancelled()) {
                waiter.second.onResult(this.bitmap);
            }
        }
    }
}
