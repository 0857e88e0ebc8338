/*
 * Holds every view, list, counter and color of a tabbed card, so that a later provide call can
 * reselect the first tab in one step. provide acts only when activeTab.value is 1. It then hands
 * all stored references, in constructor order, to ActivationManager.selectTab with index 0 and
 * flag true, and reports whether it did so. The references are shared, not copied, so selectTab
 * works on the same MutableInt counters, lists and views as the code that built this task.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.brivotra.launcher.MainActivity;

public final class CardUpdateTask implements ValueProvider {
    /**
     * Shared counter; its value at call time, not at construction, decides whether provide acts.
     */
    public final MutableInt activeTab;
    public final ArrayList tabs;
    public final List tabItems;
    public final ArrayList tabLabels;
    public final ArrayList tabIcons;
    public final LinearLayout tabBar;
    public final LinearLayout contentLayout;
    public final TextView titleView;
    public final BooleanHolder scrollState;
    public final ArrowIndicatorView indicator;
    /**
     * These four counters go to selectTab in this order, so swapping two of them here swaps their
     * roles there.
     */
    public final MutableInt firstIndex;
    public final MutableInt secondIndex;
    public final MutableInt thirdIndex;
    public final MutableInt fourthIndex;
    public final AutoScrollGroup style;
    public final MainActivity activity;
    public final ArrayList pages;
    public final TextView subtitleView;
    public final Holder focusHolder;
    public final int firstColor;
    public final GradientDrawable background;
    public final int secondColor;
    public final TextView hintView;
    public final int thirdColor;
    public final TextView firstLabel;
    public final TextView secondLabel;
    public final TextView thirdLabel;
    public final TextView fourthLabel;
    public final TextView fifthLabel;

    /**
     * Parameters appear in the same order that provide passes them to selectTab, so adding a field
     * means changing both.
     */
    public CardUpdateTask(MutableInt activeTab, ArrayList tabs, List tabItems, ArrayList tabLabels, ArrayList tabIcons,
      LinearLayout tabBar, LinearLayout contentLayout, TextView titleView, BooleanHolder scrollState, ArrowIndicatorView indicator,
      MutableInt firstIndex, MutableInt secondIndex, MutableInt thirdIndex, MutableInt fourthIndex, AutoScrollGroup style,
      MainActivity activity, ArrayList pages, TextView subtitleView, Holder focusHolder, int firstColor,
      GradientDrawable background, int secondColor, TextView hintView, int thirdColor, TextView firstLabel,
      TextView secondLabel, TextView thirdLabel, TextView fourthLabel, TextView fifthLabel) {
    this.activeTab = activeTab;
    this.tabs = tabs;
    this.tabItems = tabItems;
    this.tabLabels = tabLabels;
    this.tabIcons = tabIcons;
    this.tabBar = tabBar;
    this.contentLayout = contentLayout;
    this.titleView = titleView;
    this.scrollState = scrollState;
    this.indicator = indicator;
    this.firstIndex = firstIndex;
    this.secondIndex = secondIndex;
    this.thirdIndex = thirdIndex;
    this.fourthIndex = fourthIndex;
    this.style = style;
    this.activity = activity;
    this.pages = pages;
    this.subtitleView = subtitleView;
    this.focusHolder = focusHolder;
    this.firstColor = firstColor;
    this.background = background;
    this.secondColor = secondColor;
    this.hintView = hintView;
    this.thirdColor = thirdColor;
    this.firstLabel = firstLabel;
    this.secondLabel = secondLabel;
    this.thirdLabel = thirdLabel;
    this.fourthLabel = fourthLabel;
    this.fifthLabel = fifthLabel;
  }

  @Override
  public final Object getValue() {
    MutableInt activeTab = this.activeTab;
    boolean selected;
    // For example, activeTab.value 1 triggers selectTab and returns true, while 0 or 2 does
    // nothing and returns false.
    if (activeTab.value == 1) {
      ActivationManager.selectTab(activeTab, tabs, tabItems, tabLabels, tabIcons, tabBar, contentLayout,
        titleView, scrollState, indicator, firstIndex, secondIndex, thirdIndex, fourthIndex, style,
        activity, pages, subtitleView, focusHolder, firstColor, background, this.secondColor, hintView,
        thirdColor, firstLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel, 0, true);
      selected = true;
    } else {
      selected = false;
    }
    // Returned as a boxed Boolean because provide returns Object.
    return selected;
  }
}
