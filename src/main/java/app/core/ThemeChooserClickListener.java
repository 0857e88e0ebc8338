/*
 * Click handler for one choice in a news source dialog: it saves the choice, clears the current
 * list and selection, then asks StringUtils2 to rebuild the dialog's content and then its
 * controls. It keeps only references. The Holder, MutableInt and BooleanHolder fields are mutable
 * boxes whose values it rewrites in place, so any other code holding the same boxes sees the
 * change.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public final class ThemeChooserClickListener implements View.OnClickListener {
    public final Activity activity;
    public final ArrayList entries;
    public final View rootView;
    public final LinearLayout container;
    public final Holder fontOption;
    public final Holder sizeOption;
    /**
     * Reset to 0 on every click.
     */
    public final MutableInt selection;
    public final Holder extraOption;
    public final Holder lastOption;
    /**
     * Reset to EmptyList.INSTANCE on every click, before the refresh.
     */
    public final Holder themeOption;
    /**
     * Saved only when mode is "custom"; passed to refreshContent but not to refreshControls.
     */
    public final String customUrl;
    public final Holder toggleOne;
    public final Holder toggleTwo;
    public final Holder toggleThree;
    public final Holder toggleFour;
    public final Holder optionFive;
    public final Holder optionSix;
    public final TextView labelOne;
    public final TextView labelTwo;
    public final TextView labelThree;
    public final TextView labelFour;
    public final TextView labelFive;
    public final TextView counterView;
    public final HashMap cache;
    public final ValueProvider settings;
    public final BooleanHolder itemList;
    public final BooleanHolder secondList;
    public final Dialog dialog;
    public final boolean enabled;
    public final ArrayList items;
    public final TextView titleView;
    public final TextView subtitleView;
    public final ThemeColors colors;
    public final FrameLayout frameOne;
    public final FrameLayout frameTwo;
    public final TextView hintView;
    public final ImageView iconView;
    /**
     * Either the literal "custom" or a preset key for NewsRepository.selectPreset; it must not be
     * null, because onClick calls equals on it.
     */
    public final String mode;
    public final String title;

    /**
     * Every reference is stored as given with no null checks, so a null view or holder fails only
     * when the item is clicked.
     */
    public ThemeChooserClickListener(String mode, Activity activity, String customUrl, Holder themeOption, MutableInt selection, Holder fontOption, ArrayList items, ThemeColors colors, boolean enabled, String title, Holder sizeOption, BooleanHolder itemList, ArrayList entries, Holder toggleOne, Holder toggleTwo, Holder toggleThree, Holder toggleFour, BooleanHolder secondList, TextView titleView, TextView subtitleView, Holder optionFive, Holder optionSix, TextView labelOne, TextView labelTwo, TextView labelThree, TextView labelFour, TextView labelFive, View rootView, LinearLayout container, Holder extraOption, TextView counterView, HashMap cache, FrameLayout frameOne, ImageView iconView, TextView hintView, Dialog dialog, Holder lastOption, FrameLayout frameTwo, ValueProvider settings) {
        this.mode = mode;
        this.activity = activity;
        this.customUrl = customUrl;
        this.themeOption = themeOption;
        this.selection = selection;
        this.fontOption = fontOption;
        this.items = items;
        this.colors = colors;
        this.enabled = enabled;
        this.title = title;
        this.sizeOption = sizeOption;
        this.itemList = itemList;
        this.entries = entries;
        this.toggleOne = toggleOne;
        this.toggleTwo = toggleTwo;
        this.toggleThree = toggleThree;
        this.toggleFour = toggleFour;
        this.secondList = secondList;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.optionFive = optionFive;
        this.optionSix = optionSix;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
        this.rootView = rootView;
        this.container = container;
        this.extraOption = extraOption;
        this.counterView = counterView;
        this.cache = cache;
        this.frameOne = frameOne;
        this.iconView = iconView;
        this.hintView = hintView;
        this.dialog = dialog;
        this.lastOption = lastOption;
        this.frameTwo = frameTwo;
        this.settings = settings;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String mode = this.mode;
        // The choice is saved through NewsRepository before either refresh call runs.
        if (mode.equals("custom")) {
            NewsRepository.setCustomUrl(this.activity, this.customUrl);
        } else {
            NewsRepository.selectPreset(this.activity, mode);
        }
        // The same holder objects are passed below, so both refresh calls see the cleared list and
        // the zero selection.
        this.themeOption.value = EmptyList.INSTANCE;
        this.selection.value = 0;
        // Content is rebuilt before controls. Both calls take the same views and holders but in a
        // different argument order, so check the signatures before changing either call.
        StringUtils2.refreshContent(this.activity, this.dialog, this.rootView, this.frameOne, this.frameTwo, this.iconView, this.container, this.titleView, this.subtitleView, this.labelOne, this.labelTwo, this.labelThree, this.labelFour, this.labelFive, this.counterView, this.hintView, this.customUrl, this.title, this.items, this.entries, this.cache, this.settings, this.itemList, this.secondList, this.selection, this.fontOption, this.sizeOption, this.themeOption, this.toggleOne, this.toggleTwo, this.toggleThree, this.toggleFour, this.optionFive, this.optionSix, this.extraOption, this.lastOption, this.colors, this.enabled);
        // Compared with the previous call, itemList and secondList swap places, and so do items
        // and entries; the final false is an argument refreshContent does not take.
        StringUtils2.refreshControls(this.activity, this.dialog, this.rootView, this.frameOne, this.frameTwo, this.iconView, this.container, this.titleView, this.subtitleView, this.labelOne, this.labelTwo, this.labelThree, this.labelFour, this.labelFive, this.counterView, this.hintView, this.title, this.entries, this.items, this.cache, this.settings, this.secondList, this.itemList, this.selection, this.themeOption, this.optionFive, this.toggleTwo, this.optionSix, this.toggleOne, this.extraOption, this.toggleThree, this.toggleFour, this.lastOption, this.colors, this.enabled, false);
    }
}
