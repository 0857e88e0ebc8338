/*
 * Collapses the shelf home back to its cards (BuiltHome.collapseShelf): when the doors tab is
 * shown it switches to tab 0 as a tab change by the user would, and tells whether it did.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.brivotra.launcher.MainActivity;

public final class ShelfUpdateTask implements ValueProvider {
    public final MutableInt currentTab;
    public final ShelfItemUpdater updater;

    public ShelfUpdateTask(MutableInt header, ArrayList items, List labels, ArrayList icons, ArrayList flags,
            LinearLayout rootLayout, LinearLayout contentLayout, TextView titleView, BooleanHolder settings,
            ArrowIndicatorView listener, MutableInt primary, MutableInt secondary, MutableInt tertiary,
            MutableInt quaternary, AutoScrollGroup provider, MainActivity activity, ArrayList entries,
            TextView subtitleView, Holder state, int index, GradientDrawable background, int color,
            TextView labelView, int count, TextView valueView, TextView summaryView, TextView captionView,
            TextView iconView, TextView extraView) {
        this.currentTab = header;
        this.updater = new ShelfItemUpdater(header, items, labels, icons, flags, rootLayout, contentLayout, titleView, settings, listener, primary, secondary, tertiary, quaternary, provider, activity, entries, subtitleView, state, index, background, color, labelView, count, valueView, summaryView, captionView, iconView, extraView, (byte) 0);
    }

    @Override
    public final Object getValue() {
        if (this.currentTab.value == 0) {
            return Boolean.FALSE;
        }
        this.updater.onResult(0);
        return Boolean.TRUE;
    }
}
