/*
 * Fades the screensaver's info column to a set alpha over 450 ms after a delay, once the layout
 * has been reapplied.
 */
package app.core;

public final class DelayedFadeRunnable
implements Runnable {
    public final ScreensaverView host;
    public final LayoutGravityApplier dismisser;
    public final float targetAlpha;

    public DelayedFadeRunnable(ScreensaverView screensaverView, LayoutGravityApplier layoutGravityApplier, float targetAlpha) {
        this.host = screensaverView;
        this.dismisser = layoutGravityApplier;
        this.targetAlpha = targetAlpha;
    }

    @Override
    public final void run() {
        ScreensaverView screensaverView = this.host;
        // If the screensaver has stopped or paused before this delayed run, it does nothing, so a
        // late callback can't change the view.
        if (screensaverView.started && !screensaverView.isDestroying) {
            this.dismisser.apply();
            screensaverView.infoColumn.animate().alpha(this.targetAlpha).setDuration(450L).start();
        }
    }
}
