/*
 * On every scroll of the shelf, marks each card's glass drawable to recompute where it sits over
 * the wallpaper, and redraws those whose card is visible (the pairs are card view, GlassDrawable).
 */
package app.core;

import android.view.View;

import java.util.List;

public final class ScrollVisibilityListener implements View.OnScrollChangeListener {
    public final View scroller;
    public final List glassViews;

    public ScrollVisibilityListener(View scroller, List glassViews) {
        this.scroller = scroller;
        this.glassViews = glassViews;
    }

    @Override
    public final void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        for (Object entry : this.glassViews) {
            Pair2 pair = (Pair2) entry;
            View panel = (View) pair.first();
            GlassDrawable drawable = (GlassDrawable) pair.second();
            drawable.needsLocationUpdate = true;
            if (panel.isShown()) {
                drawable.invalidateSelf();
            }
        }
    }
}
