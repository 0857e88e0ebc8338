/*
 * Runnable steps of the screensaver backdrop fade. Each step is gated on the ScreensaverView's
 * sessionId, so work from an older session is dropped. Action 1, the default of the two-argument
 * constructor, clears the backdrop, shows it at alpha 0 if it is hidden, and fades it in over 750
 * ms. Action 0 fades the backdrop out over 900 ms and chains action 2 as the end action. Action 2
 * hides the view, resets alpha to 1 and clears the image.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;

public final class FadeImageTask implements Runnable {
    public final byte action;
    public final int generation;
    public final ScreensaverView holder;

    public FadeImageTask(int generation, ScreensaverView holder) {
        this.action = 1;
        this.generation = generation;
        this.holder = holder;
    }

    public FadeImageTask(ScreensaverView holder, int generation, byte action) {
        this.action = action;
        this.holder = holder;
        this.generation = generation;
    }

    @Override
    public final void run() {
        byte action = this.action;
        int generation = this.generation;
        ScreensaverView holder = this.holder;
        switch (action) {
            case 0:
                // A fade-out needs started, visible, not paused and a matching generation;
                // otherwise nothing is animated and no action 2 follows.
                if (holder.running && generation == holder.sessionId &&
                        holder.started && !holder.isDestroying) {
                    holder.backdropView.animate().alpha(0.0f).setDuration(900L)
                            .setInterpolator(holder.interpolator)
                            .withEndAction(new FadeImageTask(holder, generation, (byte) 2))
                            .start();
                }
                break;
            case 1: {
                int sessionId = holder.sessionId;
                ImageView backdropView = holder.backdropView;
                if (generation != sessionId || !holder.started || holder.isDestroying || !holder.running) {
                    return;
                }

                // Cancelling stops any running fade. ViewPropertyAnimator does not run
                // withEndAction for a cancelled animation, so a pending action 2 is skipped.
                backdropView.animate().cancel();
                backdropView.setImageDrawable(null);
                backdropView.setBackgroundColor(-16777216);

                // Alpha is reset to 0 only when the view was not visible, so an already visible
                // backdrop fades up from its current alpha.
                if (backdropView.getVisibility() != View.VISIBLE) {
                    backdropView.setAlpha(0.0f);
                    backdropView.setVisibility(View.VISIBLE);
                }
                
                backdropView.animate().alpha(1.0f).setDuration(750L)
                        .setInterpolator(holder.interpolator).start();
                break;
            }
            default: {
                // The hide step checks only started and the generation, not visible or paused, so
                // it still cleans up after a pause during the fade-out.
                if (holder.started && generation == holder.sessionId) {
                    ImageView backdropView = holder.backdropView;
                    backdropView.setVisibility(View.GONE);
                    backdropView.setAlpha(1.0f);
                    backdropView.setImageDrawable(null);
                }
            }
        }
    }
}
