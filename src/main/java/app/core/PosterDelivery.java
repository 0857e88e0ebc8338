/*
 * Hands a loaded Watch Next poster (or null when it failed) to every callback that waited for it,
 * on the main thread.
 */
package app.core;

import android.graphics.Bitmap;

import java.util.List;

public final class PosterDelivery implements Runnable {
    public final List callbacks;
    public final Bitmap bitmap;

    public PosterDelivery(List callbacks, Bitmap bitmap) {
        this.callbacks = callbacks;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        for (Object callback : this.callbacks) {
            ((ResultCallback2) callback).invoke(this.bitmap);
        }
    }
}
