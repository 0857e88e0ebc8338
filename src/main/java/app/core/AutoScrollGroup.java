/*
 * Horizontal scroller whose scrolling to a newly focused child can be switched off: with
 * allowAutoScroll false the home screen scrolls it itself (smoothScrollTo by whole cards); the
 * reorder mode switches it on while items are moved.
 */
package app.core;

import android.content.Context;
import android.graphics.Rect;
import android.widget.HorizontalScrollView;

public final class AutoScrollGroup extends HorizontalScrollView {
    public boolean allowAutoScroll;

    public AutoScrollGroup(Context context) {
        super(context);
    }

    public final boolean getAllowAutoScroll() {
        return this.allowAutoScroll;
    }

    public final void setAllowAutoScroll(boolean allow) {
        this.allowAutoScroll = allow;
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Without auto-scroll a focused child is not brought on screen; the caller scrolls.
        return this.allowAutoScroll ? super.computeScrollDeltaToGetChildRectOnScreen(rect) : 0;
    }
}
