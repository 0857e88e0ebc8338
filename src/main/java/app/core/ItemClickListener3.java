/*
 * Switches a tab row to the tab at a fixed index when that tab is clicked. The shared
 * selectedIndex holder is written first. DialogFactory then redraws the content frame and rebuilds
 * the tab buttons from the same shared holders and views. Finally, focus moves to the tab view at
 * focusIndex.
 */
package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.brivotra.launcher.MainActivity;

public final class ItemClickListener3 implements View.OnClickListener {
    public final MutableInt selectedIndex;
    public final int index;
    public final ArrayList tabViews;
    /**
     * Position in tabViews that gets focus after the rebuild; stored apart from index.
     */
    public final int focusIndex;
    public final FrameLayout contentFrame;
    public final Holder primaryValue;
    public final Holder secondaryValue;
    public final BooleanHolder toggle;
    public final MainActivity activity;
    public final float scale;
    public final TextView titleView;
    public final TextView summaryView;
    public final TextView hintView;
    public final SettingsRow settingsRow;
    public final LinearLayout tabRow;
    public final int tabSize;
    public final boolean compact;

    public ItemClickListener3(MutableInt selectedIndex, int index, ArrayList tabViews, int focusIndex, FrameLayout contentFrame, Holder primaryValue, Holder secondaryValue, BooleanHolder toggle, MainActivity activity, float scale, TextView titleView, TextView summaryView, TextView hintView, SettingsRow settingsRow, LinearLayout tabRow, int tabSize, boolean compact) {
        this.selectedIndex = selectedIndex;
        this.index = index;
        this.tabViews = tabViews;
        this.focusIndex = focusIndex;
        this.contentFrame = contentFrame;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
        this.toggle = toggle;
        this.activity = activity;
        this.scale = scale;
        this.titleView = titleView;
        this.summaryView = summaryView;
        this.hintView = hintView;
        this.settingsRow = settingsRow;
        this.tabRow = tabRow;
        this.tabSize = tabSize;
        this.compact = compact;
    }

    @Override
    public final void onClick(View view) {
        // Must come before both DialogFactory calls, which read the selection from this holder.
        this.selectedIndex.value = this.index;
        BooleanHolder toggle = this.toggle;
        DialogFactory.showTabContent(toggle, this.contentFrame, this.primaryValue, this.selectedIndex, this.secondaryValue, this.activity, this.scale, this.titleView, this.summaryView, this.hintView, this.settingsRow);
        DialogFactory.buildTabButtons(this.tabRow, this.tabViews, this.selectedIndex, this.activity, this.tabSize, this.compact, this.contentFrame, this.primaryValue, this.secondaryValue, toggle, this.scale, this.titleView, this.summaryView, this.hintView, this.settingsRow);
        // Looked up after buildTabButtons, so it sees tabViews as that call leaves it; when
        // nothing is returned, focus is left where it was.
        View focusTarget = (View) ListUtils.getOrNull(this.focusIndex, this.tabViews);
        if (focusTarget != null) {
            focusTarget.requestFocus();
        }
    }
}
