/* Cleanup of the all-apps grid: takes its row-loading scroll listener off the scroll view. */
package app.core;

import android.widget.ScrollView;

public final class ScrollViewCallback implements ValueProvider {
    public final Holder listener;
    public final ScrollView scroll;
    public final byte kind;

    public ScrollViewCallback(Holder listener, ScrollView scroll, byte kind) {
        this.listener = listener;
        this.scroll = scroll;
        this.kind = kind;
    }

    @Override
    public final Object getValue() {
        ActivationManager.removeScrollListener(this.listener, this.scroll);
        return Unit.INSTANCE;
    }
}
