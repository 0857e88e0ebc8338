/*
 * Changes how far this ScrollView scrolls to bring a focused child rectangle into view, with the
 * margin policy chosen by the mode byte given at construction. Both modes return a delta from the
 * current scroll position, and 0 when there is no child or no height yet.
 */
package app.core;

import android.app.Activity;
import android.graphics.Rect;
import android.widget.ScrollView;

public final class DoorbellScrollView extends ScrollView {
    public final byte mode;
    public final Activity activity;

    public DoorbellScrollView(Activity activity, byte b) {
        super(activity);
        this.mode = b;
        this.activity = activity;
    }

    @Override
    public final int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        rect.getClass();
        switch (mode) {
            case 0:
                Activity host = this.activity;
                if (getChildCount() == 0 || getHeight() <= 0) {
                    return 0;
                }
                // The margin is 18dp but never more than half the spare height, so a rect nearly
                // as tall as the view still fits. For example, a height of 400 and a rect of 380
                // give a margin of at most 10 px.
                int margin = Math.min(AppStyle.dpToPx(host, 18.0f), Math.max(0, (getHeight() - rect.height()) / 2));
                int maxScroll = Math.max(0, getChildAt(0).getHeight() - getHeight());
                int bottom = rect.bottom + margin;
                int scrollY = getScrollY();
                int target;
                if (bottom > getHeight() + scrollY) {
                    target = (rect.bottom + margin) - getHeight();
                } else if (rect.top - margin < getScrollY()) {
                    target = rect.top - margin;
                } else {
                    target = getScrollY();
                }
                // The target is clamped to the child's scrollable range, so the delta never
                // scrolls past either end.
                return MathUtils2.clamp(target, 0, maxScroll) - getScrollY();
            default:
                Activity host2 = this.activity;
                if (getChildCount() == 0) {
                    return 0;
                }
                int height = getHeight();
                if (height <= 0) {
                    return 0;
                }
                int scrollY2 = getScrollY();
                int visibleBottom = height + scrollY2;
                // Mode 1 keeps an 84dp band above and below the rect and counts padding in the
                // scroll range. At density 1, with height 1000 and scrollY 0, a rect.bottom of
                // 1100 gives 1184, which is above 1000, so the new scroll is 184, cut to
                // maxScrollY if that is smaller.
                int topMargin = AppStyle.dpToPx(host2, 84.0f);
                int bottomMargin = AppStyle.dpToPx(host2, 84.0f);
                int contentHeight = getChildAt(0).getHeight() + getPaddingTop();
                int maxScrollY = Math.max(0, (getPaddingBottom() + contentHeight) - height);
                int rectBottom = rect.bottom + bottomMargin;
                int newScrollY;
                if (rectBottom > visibleBottom) {
                    newScrollY = rectBottom - height;
                    if (newScrollY > maxScrollY) {
                        newScrollY = maxScrollY;
                    }
                } else {
                    int rectTop = rect.top - topMargin;
                    if (rectTop < scrollY2) {
                        // Scrolling up stops at 0 when the margin would reach above the top.
                        newScrollY = rectTop >= 0 ? rectTop : 0;
                    } else {
                        newScrollY = scrollY2;
                    }
                }
                return newScrollY - scrollY2;
        }
    }
}
