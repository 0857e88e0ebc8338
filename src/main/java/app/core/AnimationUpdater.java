/*
 * Drives per-frame property changes from a float ValueAnimator, choosing by mode between a
 * tilting, sliding ImageView and a zooming, panning wallpaper image. The animated value must be a
 * Float, and factor sets the travel distance in pixels.
 */
package app.core;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final byte mode;
    public final Object target;
    public final float factor;

    public AnimationUpdater(Object target, float factor, byte mode) {
        this.mode = mode;
        this.target = target;
        this.factor = factor;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (this.mode) {
            case 0:
                ValueAnimator valueAnimator = animation;
                ImageView imageView = (ImageView)this.target;
                float factor = this.factor;
                Object animatedValue = valueAnimator.getAnimatedValue();
                float t = ((Float) animatedValue).floatValue();
                // Rotation runs from -8 degrees at t 0 to -4 degrees at t 1, while the image
                // slides left by factor times t.
                imageView.setRotation(-8.0f + (4.0f * t));
                imageView.setTranslationX((-factor) * t);
                break;

            default:
                ValueAnimator valueAnimator1 = animation;
                WallpaperBackground wallpaperBackground = (WallpaperBackground)this.target;
                float factor1 = this.factor;
                Object animatedValue1 = valueAnimator1.getAnimatedValue();
                float t1 = ((Float) animatedValue1).floatValue();
                // Scale runs from 1.03 to 1.07 and the X offset from -factor to +factor, so t 0.5
                // gives scale 1.05 and offset 0.
                float scale = 1.03f + (0.04f * t1);
                View imageView1 = wallpaperBackground.imageView;
                imageView1.setScaleX(scale);
                imageView1.setScaleY(scale);
                imageView1.setTranslationX(((t1 - 0.5f) * 2.0f) * factor1);
        }
    }
}
