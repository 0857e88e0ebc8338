/*
 * Plays a reveal transition when it runs, but only while the shared flag is set. The card moves to
 * the given offset, scales to 0.95 and dims to 0.78 while the optional shadow fades out. At the
 * same time the content fades in and the footer fades in and slides back to zero offset. All of
 * these share one duration and one interpolator.
 */
package app.core;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class CardRevealAnimator
implements Runnable {
    public final BooleanHolder state;
    public final LinearLayout card;
    public final float offsetY;
    public final long durationMs;
    public final DecelerateInterpolator interpolator;
    public final TextView shadow;
    public final View content;
    public final LinearLayout footer;

    public CardRevealAnimator(BooleanHolder state, LinearLayout card, float offsetY, long durationMs, DecelerateInterpolator interpolator, TextView shadow, View content, LinearLayout footer) {
        this.state = state;
        this.card = card;
        this.offsetY = offsetY;
        this.durationMs = durationMs;
        this.interpolator = interpolator;
        this.shadow = shadow;
        this.content = content;
        this.footer = footer;
    }

    @Override
    public final void run() {
        if (!this.state.enabled) {
            return;
        }
        ViewPropertyAnimator viewPropertyAnimator = this.card.animate().translationY(this.offsetY).scaleX(0.95f).scaleY(0.95f).alpha(0.78f);
        long duration = this.durationMs;
        DecelerateInterpolator decelerateInterpolator = this.interpolator;
        viewPropertyAnimator = viewPropertyAnimator.setDuration(duration).setInterpolator(decelerateInterpolator);
        // A hardware layer is used only for a real animation. With a zero duration the change is
        // applied without one.
        if (duration > 0L) {
            viewPropertyAnimator.withLayer();
        }
        viewPropertyAnimator.start();
        View shadowView = this.shadow;
        // The shadow view is optional, and a null shadow is skipped without affecting the other
        // animations.
        if (shadowView != null) {
            ViewPropertyAnimator shadowAnimator = shadowView.animate();
            if (shadowAnimator != null && (shadowAnimator = shadowAnimator.alpha(0.0f)) != null && (shadowAnimator = shadowAnimator.setDuration(duration)) != null && (shadowAnimator = shadowAnimator.setInterpolator(decelerateInterpolator)) != null) {
                shadowAnimator.start();
            }
        }
        View view = this.content;
        view.animate().alpha(1.0f).setDuration(duration).setInterpolator(decelerateInterpolator).start();
        ViewPropertyAnimator footerAnimator = this.footer.animate().alpha(1.0f).translationY(0.0f).setDuration(duration).setInterpolator(decelerateInterpolator);
        // The footer gets a layer under the same rule as the card.
        if (duration > 0L) {
            footerAnimator.withLayer();
        }
        footerAnimator.start();
    }
}
