/*
 * Handles a long press on a folder by opening a confirmation dialog named after the folder. The
 * delete choice carries a FolderTask and the cancel choice a no-op UiTaskDispatcher. The listener only
 * carries state: every field is forwarded unchanged into the FolderTask, so the folder store,
 * device store and dialog widgets reach the deletion code exactly as captured at construction.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class DeleteFolderLongClickListener implements View.OnLongClickListener {
    public final Activity activity;
    public final String folderName;
    public final Holder folderStore;
    public final TabDef deviceStore;
    public final Dialog dialog;
    public final TextView titleView;
    public final TextView subtitleView;
    public final LinearLayout contentRow;
    public final LinearLayout footerRow;
    public final TextView deleteButton;
    public final TextView cancelButton;
    public final HorizontalScrollView scrollView;
    public final ThemeColors itemList;
    public final DoorbellScrollView refresher;
    public final TextView hintView;
    public final ScrollContainer callback;

    /**
     * row1 and row2 are stored as contentRow and footerRow, and no argument is checked for null.
     */
    public DeleteFolderLongClickListener(Activity activity, String folderName, Holder folderStore,
            TabDef deviceStore, Dialog dialog, TextView titleView, TextView subtitleView,
            LinearLayout row1, LinearLayout row2, TextView deleteButton, TextView cancelButton,
            HorizontalScrollView scrollView, ThemeColors itemList, DoorbellScrollView refresher,
            TextView hintView, ScrollContainer callback) {
        this.activity = activity;
        this.folderName = folderName;
        this.folderStore = folderStore;
        this.deviceStore = deviceStore;
        this.dialog = dialog;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.contentRow = row1;
        this.footerRow = row2;
        this.deleteButton = deleteButton;
        this.cancelButton = cancelButton;
        this.scrollView = scrollView;
        this.itemList = itemList;
        this.refresher = refresher;
        this.hintView = hintView;
        this.callback = callback;
    }

    @Override
    public final boolean onLongClick(View view) {
        // The options are ordered label and action pairs, delete first and cancel second; a new
        // FolderTask is created on every long press, before the user chooses.
        DialogFactory.showDialog(this.activity, TextFormat.wrap("Папка «", this.folderName, "»"), "Устройства не удаляются — они останутся в общем списке.", CollectionUtils2.listOf(new Pair2("Удалить папку", new FolderTask(this.activity, this.folderName, this.folderStore, this.deviceStore, this.dialog, this.titleView, this.subtitleView, this.contentRow, this.footerRow, this.deleteButton, this.cancelButton, this.scrollView, this.itemList, this.refresher, this.hintView, this.callback)), new Pair2("Отмена", new UiTaskDispatcher((byte) 17))));
        // Returning true consumes the long press, so Android does not also deliver a normal click
        // for it.
        return true;
    }
}
