/*
 * Loads the deferred rows of the all-apps grid as they scroll near the screen: a row whose top is
 * within one screen plus step below the visible part runs its loaders once. When no row is left
 * the listener takes itself off the scroll view (through the holder that removeScrollListener uses).
 */
package app.core;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import java.util.List;

import ru.brivotra.launcher.MainActivity;

public final class RowLoadScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final MutableInt pendingRows;
    public final ScrollView scroll;
    public final MainActivity activity;
    public final int step;
    public final List rowViews;
    public final ValueProvider[] rowLoaders;
    public final Holder self;

    public RowLoadScrollListener(MutableInt pendingRows, ScrollView scroll, MainActivity activity, int step, List rowViews, ValueProvider[] rowLoaders, Holder self) {
        this.pendingRows = pendingRows;
        this.scroll = scroll;
        this.activity = activity;
        this.step = step;
        this.rowViews = rowViews;
        this.rowLoaders = rowLoaders;
        this.self = self;
    }

    @Override
    public final void onScrollChanged() {
        int limit = this.scroll.getScrollY() + this.scroll.getHeight() + this.step;
        ValueProvider[] loaders = this.rowLoaders;
        for (int i = 0; i < loaders.length && this.pendingRows.value > 0; i++) {
            ValueProvider loader = loaders[i];
            if (loader != null && ((View) this.rowViews.get(i)).getTop() <= limit) {
                loaders[i] = null;
                this.pendingRows.value--;
                loader.getValue();
            }
        }
        if (this.pendingRows.value <= 0) {
            ActivationManager.removeScrollListener(this.self, this.scroll);
        }
    }
}
