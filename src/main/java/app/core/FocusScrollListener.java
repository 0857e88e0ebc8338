/*
 * Builds grid items lazily around whichever item gains focus, forwards the focus change to an
 * optional delegate, then posts a ScrollFocusTask for the focused view. items and pending are
 * shared by the listeners of one list: a built slot is set to null and pending is decremented, so
 * each provider runs only once.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.brivotra.launcher.MainActivity;

public final class FocusScrollListener implements View.OnFocusChangeListener {
    public final int focusIndex;
    public final View.OnFocusChangeListener delegate;
    public final ScrollView scrollView;
    public final MutableInt pending;
    public final ValueProvider[] items;
    public final CancelToken settings;
    public final TextView titleView;
    public final LinearLayout container;
    public final int topOffset;
    public final int bottomOffset;
    public final MainActivity activity;

    public FocusScrollListener(final int focusIndex, final View.OnFocusChangeListener delegate, final ScrollView scrollView, final MutableInt pending, final ValueProvider[] items, final CancelToken settings, final TextView titleView, final LinearLayout container, final int topOffset, final int bottomOffset, final MainActivity activity) {
        super();
        this.focusIndex = focusIndex;
        this.delegate = delegate;
        this.scrollView = scrollView;
        this.pending = pending;
        this.items = items;
        this.settings = settings;
        this.titleView = titleView;
        this.container = container;
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int index = this.focusIndex;
        if (hasFocus) {
            // Build the items that are still pending around the focused one.
            int first = index - 1;
            // The window runs from one item before to two after. For example, with 10 items, index
            // 0 builds items 0 to 2 and index 9 builds items 8 and 9.
            int last = index + 2;
            MutableInt pending = this.pending;
            // Skips the scan once every item is built.
            if (pending.value > 0) {
                if (first < 0) {
                    first = 0;
                }

                ValueProvider[] items = this.items;
                int lastIndex = items.length - 1;
                if (last > lastIndex) {
                    last = lastIndex;
                }

                if (first <= last) {
                    while (true) {
                        ValueProvider provider = items[first];
                        if (provider != null) {
                            // The slot is cleared before build, so a nested focus change cannot
                            // build the same item twice.
                            items[first] = null;
                            pending.value = pending.value - 1;
                            provider.build();
                        }

                        if (first == last) {
                            break;
                        }

                        first++;
                    }
                }
            }
        }

        // The delegate runs after building, so it sees the views just added.
        View.OnFocusChangeListener listener = this.delegate;
        if (listener != null) {
            listener.onFocusChange(view, hasFocus);
        }

        if (hasFocus) {
            // Posted, so the scroll runs after this callback returns and after the new items were
            // added.
            this.scrollView.post(new ScrollFocusTask(view, this.scrollView, this.settings, this.titleView, this.container, index, this.topOffset, this.bottomOffset, this.activity));
        }
    }
}
