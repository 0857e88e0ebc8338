/*
 * Runs one of three screensaver steps on a ScreensaverView, chosen by type: 0 hides and resets the
 * backdrop, 1 calls advance, and any other value calls advanceSlide(true).
 */
package app.core;

import android.widget.ImageView;

public final class FadeTask implements Runnable {
    public final byte type;
    public final ScreensaverView view;

    public FadeTask(ScreensaverView view, byte type) {
        this.type = type;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case (byte) 0:
                // Cleanup happens only if the view has not started again since this task was
                // scheduled.
                if (!this.view.started) {
                    ImageView backdrop = this.view.backdropView;
                    // 8 is View.GONE; alpha goes back to 1 so that the next showing starts fully
                    // opaque.
                    backdrop.setVisibility(8);
                    backdrop.setAlpha(1.0f);
                    backdrop.setImageDrawable(null);
                    return;
                }
                return;
            case (byte) 1:
                // Advancing is skipped unless the view is active and not yet decoded.
                if (this.view.started && !this.view.isDestroying) {
                    this.view.advance();
                    return;
                }
                return;
            default:
                if (this.view.started && !this.view.isDestroying) {
                    this.view.advanceSlide(true);
                    return;
                }
                return;
        }
    }
}
