/*
 * Animator update listener that drives a carousel. On every frame it stores the animated float in
 * a shared holder. It then passes the float to ActivationManager.updateCarousel along with the
 * captured lists, index, both start and end pairs, and the holder.
 */
package app.core;

import android.animation.ValueAnimator;

import java.util.ArrayList;

public final class ValueAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final FloatValue valueHolder;
    public final ArrayList items;
    public final MutableInt index;
    public final float startA;
    public final float endA;
    public final float startB;
    public final float endB;
    public final ArrayList others;
    public final Holder holder;

    public ValueAnimatorListener(FloatValue valueHolder, ArrayList items, MutableInt index, float startA, float endA, float startB, float endB, ArrayList others, Holder holder) {
        this.valueHolder = valueHolder;
        this.items = items;
        this.index = index;
        this.startA = startA;
        this.endA = endA;
        this.startB = startB;
        this.endB = endB;
        this.others = others;
        this.holder = holder;
    }

    /**
     * The animator must produce Float values, or the cast fails. The holder is written before
     * updateCarousel runs, so anything reading it during that call sees the current frame's value.
     */
    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        animator.getClass();
        Object animatedValue = animator.getAnimatedValue();
        animatedValue.getClass();
        float floatValue = (Float) animatedValue;
        this.valueHolder.value = floatValue;
        ArrayList items = this.items;
        MutableInt index = this.index;
        ArrayList others = this.others;
        Holder holder = this.holder;
        ActivationManager.updateCarousel(items, index, this.startA, this.endA, this.startB, this.endB, others, holder, floatValue);
    }
}
