/*
 * Captures a large set of shelf views, lists, counters and holders at construction, then forwards
 * all of them, plus the incoming result, to ActivationManager.selectTab when onResult fires. The
 * object keeps no logic of its own beyond picking a branch by mode. All fields are final, so one
 * instance replays the same captured state for every result it receives. The caller must pass
 * exactly the objects selectTab expects, because they are handed on by position.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.brivotra.launcher.MainActivity;

public final class ShelfItemUpdater implements ResultListener
{
    public final ArrowIndicatorView listener;
    public final AutoScrollGroup provider;
    /**
     * Set once by the constructor and read only by onResult to choose a branch.
     */
    public final byte mode;
    public final int index, color, count;
    public final MutableInt header, primary, secondary, tertiary, quaternary;
    public final MainActivity activity;
    public final LinearLayout rootLayout, contentLayout;
    public final BooleanHolder settings;
    public final Holder state;
    public final GradientDrawable background;
    public final ArrayList items, icons, flags, entries;
    public final TextView titleView, subtitleView, labelView, valueView, summaryView, captionView,
            iconView, extraView;
    public final List labels;

    /**
     * Stores every argument unchanged. The parameter order differs from the field declaration
     * order, so callers must follow this signature, not the field list.
     */
    public ShelfItemUpdater(MutableInt header, ArrayList items, List labels, ArrayList icons, ArrayList flags,
                            LinearLayout rootLayout, LinearLayout contentLayout, TextView titleView,
                            BooleanHolder settings, ArrowIndicatorView listener,
                            MutableInt primary, MutableInt secondary, MutableInt tertiary,
                            MutableInt quaternary, AutoScrollGroup provider, MainActivity activity,
                            ArrayList entries, TextView subtitleView, Holder state, int index,
                            GradientDrawable background, int color, TextView labelView, int count,
                            TextView valueView, TextView summaryView, TextView captionView,
                            TextView iconView, TextView extraView, byte mode)
    {
        this.mode = mode;
        this.header = header;
        this.items = items;
        this.labels = labels;
        this.icons = icons;
        this.flags = flags;
        this.rootLayout = rootLayout;
        this.contentLayout = contentLayout;
        this.titleView = titleView;
        this.settings = settings;
        this.listener = listener;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
        this.provider = provider;
        this.activity = activity;
        this.entries = entries;
        this.subtitleView = subtitleView;
        this.state = state;
        this.index = index;
        this.background = background;
        this.color = color;
        this.labelView = labelView;
        this.count = count;
        this.valueView = valueView;
        this.summaryView = summaryView;
        this.captionView = captionView;
        this.iconView = iconView;
        this.extraView = extraView;
    }

    @Override
    public final Object onResult(Object R)
    {
        // The case-0 branch and the default branch make the same call, so any mode value ends in
        // selectTab with identical arguments.
        switch (mode)
        {
            default -> {
                // R is cast to Integer here, so a result of any other type throws
                // ClassCastException before selectTab runs. The trailing true is passed on every
                // call.
                ActivationManager.selectTab(header, items, labels, icons, flags, rootLayout,
                        contentLayout, titleView, settings, listener, primary, secondary, tertiary,
                        quaternary, provider, activity, entries, subtitleView, state, index,
                        background, color, labelView, count, valueView, summaryView, captionView,
                        iconView, extraView, (Integer) R, true);
                // Unit.INSTANCE serves as the "no value" return required by ResultListener.
                return Unit.INSTANCE;
            }
            case 0 -> {
                ActivationManager.selectTab(header, items, labels, icons, flags, rootLayout,
                        contentLayout, titleView, settings, listener, primary, secondary, tertiary,
                        quaternary, provider, activity, entries, subtitleView, state, index,
                        background, color, labelView, count, valueView, summaryView, captionView,
                        iconView, extraView, (Integer) R, true);
                return Unit.INSTANCE;
            }
        }
    }
}
