// Redraws the smart-home panel after a device action finished, while the panel is still showing.
// The mode tells which action it follows: 0 a scene or script run, 1 a brightness, 2 a temperature.
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Keeps every view and the theme of one smart-home panel so that, when posted and run later, it
 * passes them all to SmartHomeDialog.render in a single call.
 */
public final class DialogRefresher implements Runnable {
    public final byte mode;
    public final Activity activity;
    public final Dialog dialog;
    public final HorizontalScrollView tabScroll;
    public final LinearLayout tabRow;
    public final LinearLayout grid;
    public final TextView title;
    public final TextView status;
    public final TextView emptyView;
    public final TextView hintView;
    public final TextView footer;
    public final ScrollContainer gridFade;
    public final Holder tab;
    public final DoorbellScrollView gridScroll;
    public final ThemeColors colors;

    /**
     * Only stores references: these are the same view instances that render later receives.
     */
    public DialogRefresher(byte mode, Activity activity, Dialog dialog, HorizontalScrollView tabScroll, LinearLayout tabRow,
            LinearLayout grid, TextView title, TextView status, TextView emptyView, TextView hintView, TextView footer,
            ScrollContainer gridFade, Holder tab, DoorbellScrollView gridScroll, ThemeColors colors) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
        this.tabScroll = tabScroll;
        this.tabRow = tabRow;
        this.grid = grid;
        this.title = title;
        this.status = status;
        this.emptyView = emptyView;
        this.hintView = hintView;
        this.footer = footer;
        this.gridFade = gridFade;
        this.tab = tab;
        this.gridScroll = gridScroll;
        this.colors = colors;
    }

    @Override
    public final void run() {
        // A runnable queued before the user closed the panel can still run afterwards, so a
        // dismissed dialog is skipped rather than drawn into.
        if (dialog.isShowing()) {
            // The arguments follow render's order, not the constructor's, so a new view must be
            // added both as a field and here in the matching position.
            SmartHomeDialog.render(dialog, title, status, tabRow, grid, activity, emptyView, hintView, tabScroll, colors, tab, gridScroll, footer, gridFade);
        }
    }
}
