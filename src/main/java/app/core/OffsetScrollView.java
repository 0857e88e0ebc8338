/*
 * A ScrollView that keeps a fixed margin around a child brought on screen.
 */
package app.core;

import android.app.Activity;
import android.graphics.Rect;
import android.widget.ScrollView;

public final class OffsetScrollView extends ScrollView {
    /**
     * Pixels added above and below the child rectangle when scrolling it into view.
     */
    public final int offset;

    public OffsetScrollView(Activity activity, int i) {
        super(activity);
        this.offset = i;
    }

    @Override
    public final int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        if (rect != null) {
            int i = this.offset;
            // Grows the rectangle by the offset on both edges. With an offset of 20, a child
            // spanning 100–150 is treated as 80–170, so the scroll leaves 20 px visible on either
            // side. A negative offset shrinks the rectangle instead.
            return super.computeScrollDeltaToGetChildRectOnScreen(new Rect(rect.left, rect.top - i, rect.right, rect.bottom + i));
        }
        // A null rectangle throws a NullPointerException.
        throw null;
    }
}
