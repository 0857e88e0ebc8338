/*
 * Highlights a row tile when it gains focus and dims it when focus leaves, then scrolls the
 * surrounding horizontal strip so the focused tile stays in view. One instance is built per tile,
 * holding the tile's frame, the shared focus drawable, the activity, the tile's index and the
 * scroll view, and onFocusChange is its only behaviour.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import ru.brivotra.launcher.MainActivity;

public final class FocusHighlightListener7 implements View.OnFocusChangeListener {
    public final FrameLayout container;
    public final GradientDrawable focusBackground;
    public final MainActivity activity;
    public final int position;
    public final HorizontalScrollView scrollView;

    public FocusHighlightListener7(FrameLayout frameLayout, GradientDrawable gradientDrawable, MainActivity mainActivity, int i, HorizontalScrollView horizontalScrollView) {
        this.container = frameLayout;
        this.focusBackground = gradientDrawable;
        this.activity = mainActivity;
        this.position = i;
        this.scrollView = horizontalScrollView;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        FrameLayout frameLayout = this.container;
        GradientDrawable gradientDrawable = this.focusBackground;
        MainActivity mainActivity = this.activity;
        int i = this.position;
        HorizontalScrollView horizontalScrollView = this.scrollView;
        frameLayout.setBackground(z ? gradientDrawable : null);
        frameLayout.setElevation(z ? AppStyle.dpToPx(mainActivity, 10.0f) : 0.0f);
        view.setAlpha(z ? 1.0f : 0.78f);
        float f = z ? 1.055f : 1.0f;
        // Cancelling first stops a half-finished scale animation from an earlier focus change from
        // overriding the new target when focus moves quickly between tiles.
        frameLayout.animate().cancel();
        if (AppStyle.isMotionEnabled(mainActivity)) {
            frameLayout.animate().scaleX(f).scaleY(f).setDuration(140L).setInterpolator(Prefs.interpolator).withLayer().start();
        } else {
            frameLayout.setScaleX(f);
            frameLayout.setScaleY(f);
        }
        if (z) {
            AppStyle.tapFeedback(view);
            // The first tile always scrolls to 0, and the others leave 72 dp of the tile before
            // them visible. For example, left 100 px at 2x density gives 100 - 144 = -44, which
            // the clamp below turns into 0.
            int left = i == 0 ? 0 : view.getLeft() - AppStyle.dpToPx(mainActivity, 72.0f);
            if (left < 0) {
                left = 0;
            }
            horizontalScrollView.smoothScrollTo(left, 0);
        }
    }
}
