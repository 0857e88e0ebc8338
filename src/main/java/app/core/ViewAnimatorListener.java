/*
 * Runs two kinds of property animation from one update listener. The kind byte picks which cast is
 * applied to target, so target must be a ThemeBackgroundDrawer for kind 0 and a FrameLayout for
 * any other kind, or the cast throws.
 */
package app.core;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

// Update listener shared by two animations: kind 0 fades the drawer's overlay alpha,
// any other kind scales a FrameLayout.
public final class ViewAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final byte kind;
    public final Object target;

    public ViewAnimatorListener(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (this.kind) {
            case 0: {
                ThemeBackgroundDrawer drawer = (ThemeBackgroundDrawer) this.target;
                int value = ((Integer) animation.getAnimatedValue()).intValue();
                // Kind 0 expects an Integer animated value. The alpha is stored and the drawer's
                // view is invalidated, so its next draw uses the new value.
                drawer.overlayAlpha = value;
                // Fully opaque: the previous wallpaper is no longer visible.
                if (value == 255) {
                    drawer.customWallpaper = null;
                }
                drawer.view.invalidate();
                return;
            }
            default: {
                FrameLayout layout = (FrameLayout) this.target;
                float scale = ((Float) animation.getAnimatedValue()).floatValue();
                layout.setScaleX(scale);
                // Both axes get the same Float value, so the layout scales uniformly.
                layout.setScaleY(scale);
                return;
            }
        }
    }
}
