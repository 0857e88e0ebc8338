/*
 * Works out again which edges of a scrolling FrameLayout its ScrollContainer fades.
 */
package app.core;

import android.widget.FrameLayout;

public final class ScrollFadeHelper {
    public final FrameLayout scroller;
    public final ScrollContainer container;
    public final int fadeSizePx;

    public ScrollFadeHelper(FrameLayout scroller, ScrollContainer container, int fadeSizePx) {
        this.scroller = scroller;
        this.container = container;
        this.fadeSizePx = fadeSizePx;
    }

    public final void apply() {
        ScrollContainer.updateFadeVisibility(this.scroller, this.container, this.fadeSizePx);
    }
}
