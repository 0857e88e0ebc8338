/*
 * The output of an ImageDecoder: the decoded bitmap and its time. Releasing it (onDisabled)
 * hands it back to its decoder; onEnabled clears it for reuse.
 */
package app.core;

import android.graphics.Bitmap;

public final class ImageOutputBuffer extends BaseTrackStream {
    public final ImageDecoder owner;
    public Bitmap bitmap;
    public long timeUs;

    public ImageOutputBuffer(ImageDecoder owner) {
        this.owner = owner;
    }

    @Override
    public final void onEnabled() {
        this.flags = 0;
        this.bitmap = null;
        this.timeUs = 0L;
    }

    @Override
    public final void onDisabled() {
        this.owner.register(this);
    }
}
