/*
 * Deferred task that, when called, posts a new DialogRefresher through activity.runOnUiThread and
 * hands it every view and state object it was built with. The stored action byte only chooses
 * which refresher mode is posted. call() returns Unit.INSTANCE right after posting. If call() runs on the
 * UI thread, runOnUiThread runs the refresher at once; from any other thread the refresher is
 * queued and may run after call() returns.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.Unit;

public final class DialogUiTask implements ValueProvider {
    public final byte action;
    public final Activity activity;
    public final Dialog dialog;
    public final TextView titleView;
    public final TextView subtitleView;
    public final LinearLayout leftLayout;
    public final LinearLayout rightLayout;
    public final TextView minView;
    public final TextView maxView;
    public final HorizontalScrollView scrollView;
    public final ThemeColors footer;
    public final Holder settingsState;
    public final DoorbellScrollView presetState;
    public final TextView summaryView;
    public final ScrollContainer options;

    /**
     * The parameter order after b matches the argument order passed to DialogRefresher in call().
     * Keep a newly added view in the same position in both places.
     */
    public DialogUiTask(byte b, Activity activity, Dialog dialog, 
                      HorizontalScrollView scrollView, LinearLayout leftLayout, 
                      LinearLayout rightLayout, TextView titleView, TextView subtitleView, 
                      TextView minView, TextView maxView, TextView summaryView, 
                      ScrollContainer options, Holder settingsState, 
                      DoorbellScrollView presetState, ThemeColors footer) {
        // The action is kept as a byte; call() distinguishes only the value 0.
        this.action = b;
        this.activity = activity;
        this.dialog = dialog;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.leftLayout = leftLayout;
        this.rightLayout = rightLayout;
        this.minView = minView;
        this.maxView = maxView;
        this.scrollView = scrollView;
        this.footer = footer;
        this.settingsState = settingsState;
        this.presetState = presetState;
        this.summaryView = summaryView;
        this.options = options;
    }

    @Override
    public final Object getValue() {
        // Fields are copied to locals so that both branches pass the identical set of references.
        byte action = this.action;
        Unit unit = Unit.INSTANCE;
        Activity activity = this.activity;
        Dialog dialog = this.dialog;
        HorizontalScrollView scrollView = this.scrollView;
        LinearLayout leftLayout = this.leftLayout;
        LinearLayout rightLayout = this.rightLayout;
        TextView titleView = this.titleView;
        TextView subtitleView = this.subtitleView;
        TextView minView = this.minView;
        TextView maxView = this.maxView;
        TextView summaryView = this.summaryView;
        ScrollContainer options = this.options;
        Holder settingsState = this.settingsState;
        DoorbellScrollView presetState = this.presetState;
        ThemeColors footer = this.footer;
        // Mode numbers are remapped, not passed through: action 0 posts DialogRefresher mode 2,
        // and action 1 or any other value posts mode 1.
        switch (action) {
            case 0:
                // Each call builds a fresh DialogRefresher, so calling twice posts two refreshes.
                activity.runOnUiThread(new DialogRefresher((byte) 2, activity, dialog, 
                    scrollView, leftLayout, rightLayout, titleView, subtitleView, 
                    minView, maxView, summaryView, options, settingsState, presetState, footer));
                return unit;
            default:
                activity.runOnUiThread(new DialogRefresher((byte) 1, activity, dialog, 
                    scrollView, leftLayout, rightLayout, titleView, subtitleView, 
                    minView, maxView, summaryView, options, settingsState, presetState, footer));
                return unit;
        }
    }
}
