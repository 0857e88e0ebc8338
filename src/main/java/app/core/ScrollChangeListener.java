/*
 * Recomputes the dialog's scroll state whenever the watched view scrolls, passing its fixed
 * layout, scroll view and fade layout to SmartHomeDialog.updateFades.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;

public final class ScrollChangeListener implements View.OnScrollChangeListener {
    public final LinearLayout layout;
    public final DoorbellScrollView scrollState;
    public final ScrollContainer updater;

    public ScrollChangeListener(LinearLayout linearLayout, DoorbellScrollView doorbellScrollView, ScrollContainer fadeEdgeLayout) {
        this.layout = linearLayout;
        this.scrollState = doorbellScrollView;
        this.updater = fadeEdgeLayout;
    }

    @Override // android.view.View.OnScrollChangeListener
    public final void onScrollChange(View view, int i, int i2, int i3, int i4) {
        SmartHomeDialog.updateFades(this.layout, this.scrollState, this.updater);
    }
}
