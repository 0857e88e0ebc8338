/*
 * Deferred action that resumes the stored ValueAnimator in mode 0 and pauses it in any other mode,
 * returning Unit.INSTANCE either way.
 */
package app.core;

import android.animation.ValueAnimator;

import app.core.Unit;
import app.core.Function0;

public final class AnimatorToggleAction implements Function0 {
    public final byte mode;
    public final ValueAnimator $focusAnim;

    /**
     * The constructor takes the animator first and the mode second, the reverse of the field
     * order.
     */
    public AnimatorToggleAction(ValueAnimator valueAnimator, byte b) {
        this.mode = b;
        this.$focusAnim = valueAnimator;
    }

    @Override // Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                ValueAnimator valueAnimator = this.$focusAnim;
                // A null animator is allowed and turns the action into a no-op.
                if (valueAnimator != null) {
                    valueAnimator.resume();
                }
                return Unit.INSTANCE;
            default:
                ValueAnimator valueAnimator2 = this.$focusAnim;
                if (valueAnimator2 != null) {
                    valueAnimator2.pause();
                }
                return Unit.INSTANCE;
        }
    }
}
