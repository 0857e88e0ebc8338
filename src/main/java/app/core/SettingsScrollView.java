/*
 * Scroll container for the settings screen that pads focus scrolling and reports scroll changes to
 * an optional callback.
 */
package app.core;

import android.graphics.Rect;
import android.widget.ScrollView;

import ru.brivotra.launcher.SettingsActivity;

/**
 * ScrollView that keeps [margin] pixels of room above and below a child
 * scrolled into view, and notifies an optional [scrollListener] on every
 * scroll change.
 */
public final class SettingsScrollView extends ScrollView {
    public final int margin;

    public ValueProvider scrollListener;

    public SettingsScrollView(SettingsActivity activity, int margin) {
        super(activity);
        this.margin = margin;
    }

    @Override
    public final int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Widens the child rect by margin on both sides before delegating; for example, with
        // margin 24 and a child spanning 100 to 200, the base class is asked to reveal 76 to 224.
        Rect rect2 = new Rect(rect.left, rect.top - this.margin, rect.right, rect.bottom + this.margin);
        return super.computeScrollDeltaToGetChildRectOnScreen(rect2);
    }

    @Override
    public final void onScrollChanged(int newX, int newY, int oldX, int oldY) {
        super.onScrollChanged(newX, newY, oldX, oldY);
        // Read once into a local, so a listener replaced while it runs still gets this call; with
        // no listener set, scrolling has no extra effect.
        ValueProvider listener = this.scrollListener;
        if (listener != null) {
            listener.run();
        }
    }
}
