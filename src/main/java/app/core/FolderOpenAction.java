// Takes the name typed for a new folder of the smart-home panel: the folder is made and its tab shown.
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Callback for the typed folder name. It keeps the smart-home dialog's views and tab holder so it
 * can redraw the dialog after the folder is added.
 */
public final class FolderOpenAction implements ResultCallback2 {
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
    /**
     * The dialog's selected-tab key, shared with SmartHomeDialog.render; invoke sets it to the new
     * folder's key.
     */
    public final Holder tab;
    public final DoorbellScrollView gridScroll;

    public FolderOpenAction(Activity activity, Dialog dialog, HorizontalScrollView tabScroll, LinearLayout tabRow, LinearLayout grid,
            TextView title, TextView status, TextView emptyView, TextView hintView, TextView footer, ScrollContainer gridFade,
            Holder tab, DoorbellScrollView gridScroll) {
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
    }

    @Override
    public final Object invoke(Object value) {
        // The value goes through String.valueOf before StringUtils.trim, so any object is accepted
        // as text.
        String name = StringUtils.trim(String.valueOf(value)).toString();
        // A blank name makes no folder.
        if (name.length() == 0) {
            return Unit.INSTANCE;
        }
        SettingsHelper.addFolder(activity, name);
        // The key is the "folder:" prefix plus the name, e.g. the name "Kids" gives "folder:Kids".
        tab.value = "folder:" + name;
        // The redraw happens only while the dialog is still showing. If it was dismissed, the
        // folder is still added and the tab key still changes, but nothing is drawn.
        if (dialog.isShowing()) {
            SmartHomeDialog.render(dialog, title, status, tabRow, grid, activity, emptyView, hintView, tabScroll, ThemeColors.DEFAULT, tab, gridScroll, footer, gridFade);
        }
        return Unit.INSTANCE;
    }
}
