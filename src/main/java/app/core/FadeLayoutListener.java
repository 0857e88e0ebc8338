// Re-works out a ScrollContainer's fading edges when its scroller (kind 0) or the scroller's content (kind 1) is laid out anew.
package app.core;

import android.view.View;
import android.widget.FrameLayout;

public final class FadeLayoutListener implements View.OnLayoutChangeListener {
    public final FrameLayout scroller;
    public final ScrollContainer container;
    public final int fadeSizePx;
    public final byte kind;

    public FadeLayoutListener(FrameLayout scroller, ScrollContainer container, int fadeSizePx, byte kind) {
        this.scroller = scroller;
        this.container = container;
        this.fadeSizePx = fadeSizePx;
        this.kind = kind;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ScrollContainer.updateFadeVisibility(this.scroller, this.container, this.fadeSizePx);
    }
}
