/*
 * Click handler for one bell choice in a list. It records the chosen bell in a shared holder,
 * refreshes the details panel and rebuilds the whole list, then moves focus to the entry at its
 * index. It captures every view, holder and display option that the two DialogFactory calls need.
 * As a result, it works on the same holders as any other listener built over them.
 */
package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.brivotra.launcher.MainActivity;

public final class BellChoiceClickListener implements View.OnClickListener {
    public final Holder bellHolder;
    public final String bell;
    public final ArrayList items;
    public final int index;
    public final FrameLayout container;
    public final Holder detailsHolder;
    public final MutableInt counter;
    public final BooleanHolder flagHolder;
    public final MainActivity activity;
    public final float scale;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView valueView;
    public final SettingsRow row;
    public final LinearLayout listLayout;
    public final boolean compact;
    public final ThemeColors colors;
    public final String label;
    public final boolean highlight;

    public BellChoiceClickListener(Holder bellHolder, String bell, ArrayList items, int index, FrameLayout container, Holder detailsHolder, MutableInt counter, BooleanHolder flagHolder, MainActivity activity, float scale, TextView titleView, TextView subtitleView, TextView valueView, SettingsRow row, LinearLayout listLayout, boolean compact, ThemeColors colors, String label, boolean highlight) {
        this.bellHolder = bellHolder;
        this.bell = bell;
        this.items = items;
        this.index = index;
        this.container = container;
        this.detailsHolder = detailsHolder;
        this.counter = counter;
        this.flagHolder = flagHolder;
        this.activity = activity;
        this.scale = scale;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.valueView = valueView;
        this.row = row;
        this.listLayout = listLayout;
        this.compact = compact;
        this.colors = colors;
        this.label = label;
        this.highlight = highlight;
    }

    @Override
    public final void onClick(View view) {
        Holder bellHolder = this.bellHolder;
        // The holder is updated first, so both showTabContent and rebuildBellList read the newly
        // chosen bell rather than the previous one.
        bellHolder.value = this.bell;
        BooleanHolder flagHolder = this.flagHolder;
        FrameLayout container = this.container;
        Holder detailsHolder = this.detailsHolder;
        MutableInt counter = this.counter;
        MainActivity activity = this.activity;
        float scale = this.scale;
        TextView titleView = this.titleView;
        TextView subtitleView = this.subtitleView;
        TextView valueView = this.valueView;
        SettingsRow row = this.row;
        DialogFactory.showTabContent(flagHolder, container, detailsHolder, counter, bellHolder, activity, scale, titleView, subtitleView, valueView, row);
        LinearLayout listLayout = this.listLayout;
        ArrayList items = this.items;
        // The rebuild receives the same holders, views and scale as the details call, plus the
        // list layout, the items list and the compact, colors, label and highlight options. Both
        // calls therefore work on one shared state.
        DialogFactory.rebuildBellList(listLayout, items, bellHolder, activity, this.compact, this.colors, this.label, this.highlight, container, detailsHolder, counter, flagHolder, scale, titleView, subtitleView, valueView, row);
        // The view is looked up at index only after the rebuild, so focus lands on whatever items
        // holds at that position then. A null result leaves focus where it was.
        View view1 = (View) ListUtils.getOrNull(this.index, items);
        if (view1 != null) {
            view1.requestFocus();
        }
    }
}
