/*
 * Scrolls a container so that a child view sits about one third of the container's size from its
 * leading edge. Kind 0 scrolls a vertical ScrollView and any other kind a HorizontalScrollView.
 * Both come from holder.value, which must be set before run; otherwise a not-initialized error
 * naming the container is thrown.
 */
package app.core;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public final class ScrollCenterTask implements Runnable {
    public final  byte kind;
    public  final  Holder holder;
    public  final  View view;

    public ScrollCenterTask(View view, Holder holder, byte b) {
        this.kind = b;
        this.view = view;
        this.holder = holder;
    }

    @Override
    public final void run() {
        int scaled;
        int i = this.kind;
        Holder holder = this.holder;
        View view = this.view;
        switch (i) {
            case 0:
                int top = view.getTop();
                Object obj = holder.value;
                if (obj == null) {
                    StringUtils2.throwNotInitialized("listScroll");
                    throw null;
                }
                // Example: top 900 in a container 600 high gives 900 - 200 = 700, so the view ends
                // up 200 below the visible top.
                scaled = top - (((ScrollView) obj).getHeight() / 3);
                // Views near the start would give a negative offset; clamping to 0 keeps the
                // scroll at the start.
                if (scaled < 0) {
                    scaled = 0;
                }
                Object obj2 = holder.value;
                if (obj2 == null) {
                    StringUtils2.throwNotInitialized("listScroll");
                    throw null;
                }
                ((ScrollView) obj2).smoothScrollTo(0, scaled);
                return;
            default:
                int left = view.getLeft();
                Object obj3 = holder.value;
                if (obj3 == null) {
                    StringUtils2.throwNotInitialized("sourceBarScroll");
                    throw null;
                }
                // Same rule across: left 150 in a bar 600 wide gives 150 - 200 = -50, which is
                // clamped to 0.
                scaled = left - (((HorizontalScrollView) obj3).getWidth() / 3);
                if (scaled < 0) {
                    scaled = 0;
                }
                Object obj4 = holder.value;
                if (obj4 == null) {
                    StringUtils2.throwNotInitialized("sourceBarScroll");
                    throw null;
                }
                ((HorizontalScrollView) obj4).smoothScrollTo(scaled, 0);
                return;
        }
    }
}
