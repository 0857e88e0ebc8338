/*
 * Click handler that opens a folder view. Each click builds a new FolderOpenAction from the
 * activity, dialog, scroll views, button rows, text views, fade layout and holder captured at
 * construction. It then passes the action to SmartHomeDialog.askFolderName together with the
 * activity.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ToolbarClickListener implements View.OnClickListener {
    public final Activity activity;
    public final Holder holder;
    public final Dialog dialog;
    public final TextView nameView;
    public final TextView pathView;
    public final LinearLayout leftButtons;
    public final LinearLayout rightButtons;
    public final TextView elapsedView;
    public final TextView remainingView;
    public final HorizontalScrollView scrollView;
    public final DoorbellScrollView doorbellScroll;
    public final TextView infoView;
    public final ScrollContainer fadeLayout;

    /**
     * Parameters come in a different order from the fields: the scroll view is third, and the
     * holder and doorbell scroll view come last. Callers must follow this signature rather than
     * the field list.
     */
    public ToolbarClickListener(Activity activity, Dialog dialog, HorizontalScrollView scrollView, LinearLayout leftButtons, LinearLayout rightButtons, TextView nameView, TextView pathView, TextView elapsedView, TextView remainingView, TextView infoView, ScrollContainer fadeLayout, Holder holder, DoorbellScrollView doorbellScroll) {
        ThemeColors colors = ThemeColors.DEFAULT;
        this.activity = activity;
        this.holder = holder;
        this.dialog = dialog;
        this.nameView = nameView;
        this.pathView = pathView;
        this.leftButtons = leftButtons;
        this.rightButtons = rightButtons;
        this.elapsedView = elapsedView;
        this.remainingView = remainingView;
        this.scrollView = scrollView;
        this.doorbellScroll = doorbellScroll;
        this.infoView = infoView;
        this.fadeLayout = fadeLayout;
    }

    /**
     * A fresh action is created on every click and receives the captured view and holder objects
     * themselves. It therefore sees their state at click time.
     */
    @Override
    public final void onClick(View view) {
        ThemeColors colors = ThemeColors.DEFAULT;
        Activity activity = this.activity;
        SmartHomeDialog.askFolderName(activity, new FolderOpenAction(activity, this.dialog, this.scrollView, this.leftButtons, this.rightButtons, this.nameView, this.pathView, this.elapsedView, this.remainingView, this.infoView, this.fadeLayout, this.holder, this.doorbellScroll));
    }
}
