// A doorbell call overlay's timed step: mode 0 closes the overlay when its time is up, mode 1 frees the ring tone once it has played.
package app.core;

import android.media.ToneGenerator;

public final class ToneReleaser implements Runnable {
    public final CallOverlay overlay;
    public final byte mode;

    public ToneReleaser(CallOverlay overlay, byte mode) {
        this.overlay = overlay;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (this.mode == 0) {
            this.overlay.dismiss();
            return;
        }
        ToneGenerator tone = this.overlay.toneGenerator;
        this.overlay.toneGenerator = null;
        if (tone != null) {
            tone.release();
        }
    }
}
