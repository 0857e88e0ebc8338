/* Pauses (kind 0) or resumes (kind 1) the home's background glyph animation; there is none in the reduced tier. */
package app.core;

import android.animation.ValueAnimator;

public final class ValueAnimator3 implements ValueProvider {
    public final ValueAnimator animator;
    public final byte kind;

    public ValueAnimator3(ValueAnimator animator, byte kind) {
        this.animator = animator;
        this.kind = kind;
    }

    @Override
    public final Object getValue() {
        ValueAnimator animator = this.animator;
        if (animator != null) {
            if (this.kind == 0) {
                animator.pause();
            } else {
                animator.resume();
            }
        }
        return Unit.INSTANCE;
    }
}
