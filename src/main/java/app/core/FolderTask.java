/*
 * Carries out one folder action for a device dialog, chosen by which constructor built the
 * instance. Each constructor fixes the mode and captures the activity plus the dialog's views,
 * colors and shared selected-tab holder. execute() passes these unchanged to DialogFactory, so the
 * same dialog is redrawn after a change. The chooser mode builds one move-mode instance per stored
 * folder and hands them to a choice dialog, so a pick there comes back into execute() as mode 0.
 * Folder data is read and written only through SettingsHelper.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Folder actions of the device dialog: mode 0 moves a device into a folder,
 * mode 1 shows the folder chooser, mode 2 deletes a folder.
 */
public final class FolderTask implements ValueProvider {

    /**
     * Fixed per constructor; execute() handles 0 and 1 explicitly and treats every other value,
     * including the 2 set by the tab constructor, as folder deletion.
     */
    public final byte mode;
    public final Activity activity;
    /**
     * In mode 0 this is the target folder, in mode 1 the device's current folder (empty when it
     * has none), in mode 2 the folder to delete; mode 1 calls length() on it, so it must not be
     * null there.
     */
    public final String folder;
    /**
     * A SmartEntity in modes 0 and 1 and a TabDef in mode 2; execute() casts it according to mode,
     * so a mismatched payload fails with ClassCastException.
     */
    public final Object payload;
    public final Dialog dialog;
    public final TextView titleView;
    public final TextView messageView;
    public final LinearLayout tabRow;
    public final LinearLayout buttonRow;
    public final TextView hintView;
    public final TextView footerView;
    public final HorizontalScrollView headerView;
    public final ThemeColors colors;
    /**
     * Shared with the dialog and passed on by reference; the delete path may overwrite its value.
     */
    public final Holder selectedTab;
    public final DoorbellScrollView scrollView;
    public final TextView statusView;
    public final ScrollContainer fadeLayout;

    /**
     * The constructors differ only in parameter order: (String, Holder, TabDef) gives mode 2,
     * (SmartEntity, String) gives mode 0 and (String, SmartEntity) gives mode 1, so swapping the
     * entity and folder arguments quietly changes the action.
     */
    public FolderTask(Activity activity, String folder, Holder selectedTab, TabDef tab, Dialog dialog, TextView titleView, TextView messageView, LinearLayout tabRow, LinearLayout buttonRow, TextView hintView, TextView footerView, HorizontalScrollView headerView, ThemeColors colors, DoorbellScrollView scrollView, TextView statusView, ScrollContainer fadeLayout) {
        this.mode = 2;
        this.activity = activity;
        this.folder = folder;
        this.selectedTab = selectedTab;
        this.payload = tab;
        this.dialog = dialog;
        this.titleView = titleView;
        this.messageView = messageView;
        this.tabRow = tabRow;
        this.buttonRow = buttonRow;
        this.hintView = hintView;
        this.footerView = footerView;
        this.headerView = headerView;
        this.colors = colors;
        this.scrollView = scrollView;
        this.statusView = statusView;
        this.fadeLayout = fadeLayout;
    }

    public FolderTask(Activity activity, SmartEntity entity, String folder, Dialog dialog, TextView titleView, TextView messageView, LinearLayout tabRow, LinearLayout buttonRow, TextView hintView, TextView footerView, HorizontalScrollView headerView, ThemeColors colors, Holder selectedTab, DoorbellScrollView scrollView, TextView statusView, ScrollContainer fadeLayout) {
        this.mode = 0;
        this.activity = activity;
        this.payload = entity;
        this.folder = folder;
        this.dialog = dialog;
        this.titleView = titleView;
        this.messageView = messageView;
        this.tabRow = tabRow;
        this.buttonRow = buttonRow;
        this.hintView = hintView;
        this.footerView = footerView;
        this.headerView = headerView;
        this.colors = colors;
        this.selectedTab = selectedTab;
        this.scrollView = scrollView;
        this.statusView = statusView;
        this.fadeLayout = fadeLayout;
    }

    public FolderTask(Activity activity, String folder, SmartEntity entity, Dialog dialog, TextView titleView, TextView messageView, LinearLayout tabRow, LinearLayout buttonRow, TextView hintView, TextView footerView, HorizontalScrollView headerView, ThemeColors colors, Holder selectedTab, DoorbellScrollView scrollView, TextView statusView, ScrollContainer fadeLayout) {
        this.mode = 1;
        this.activity = activity;
        this.folder = folder;
        this.payload = entity;
        this.dialog = dialog;
        this.titleView = titleView;
        this.messageView = messageView;
        this.tabRow = tabRow;
        this.buttonRow = buttonRow;
        this.hintView = hintView;
        this.footerView = footerView;
        this.headerView = headerView;
        this.colors = colors;
        this.selectedTab = selectedTab;
        this.scrollView = scrollView;
        this.statusView = statusView;
        this.fadeLayout = fadeLayout;
    }

    @Override
    public final Object getValue() {
        byte mode = this.mode;
        Unit done = Unit.INSTANCE;
        Object target = this.payload;
        String folderName = this.folder;
        switch (mode) {
            case 0: {
                SmartEntity entity = (SmartEntity) target;
                String entityId = entity.id;
                Activity activity = this.activity;
                // Stores the device id under the folder, then redraws the dialog so its tabs show
                // the move.
                SettingsHelper.addToFolder(activity, entityId, folderName);
                SmartHomeDialog.render(this.dialog, this.titleView, this.messageView, this.tabRow, this.buttonRow, activity, this.hintView, this.footerView, this.headerView, this.colors, this.selectedTab, this.scrollView, this.statusView, this.fadeLayout);
                return done;
            }
            case 1: {
                SmartEntity entity = (SmartEntity) target;
                ArrayList items = new ArrayList();
                Activity activity = this.activity;
                // Folder names are the keys of the loaded map, in its iteration order; each gets a
                // fresh mode-0 task for that name.
                Iterator iterator = ListUtils.toList(SettingsHelper.loadFolders(activity).keySet()).iterator();
                while (iterator.hasNext()) {
                    String name = (String) iterator.next();
                    // the folder the device is in now is marked with a check
                    String label = StringUtils2.areEqual(name, folderName) ? TextFormat.concat("✓ ", name) : name;
                    // Picking the already checked folder still runs a move into that same folder.
                    items.add(new Pair2(label, new FolderTask(activity, entity, name, this.dialog, this.titleView, this.messageView, this.tabRow, this.buttonRow, this.hintView, this.footerView, this.headerView, this.colors, this.selectedTab, this.scrollView, this.statusView, this.fadeLayout)));
                }
                // The create and remove entries follow the folders, and remove appears only when
                // the current name is non-empty; e.g. current "Hall" with folders Hall and Kitchen
                // gives "✓ Hall", "Kitchen", create, remove, cancel.
                items.add(new Pair2("+ Создать новую папку", new DialogActionTask(activity, entity, this.dialog, this.titleView, this.messageView, this.tabRow, this.buttonRow, this.hintView, this.footerView, this.headerView, this.colors, this.selectedTab, this.scrollView, this.statusView, this.fadeLayout, (byte) 0)));
                if (folderName.length() > 0) {
                    items.add(new Pair2("Убрать из папки", new DialogActionTask(activity, entity, this.dialog, this.titleView, this.messageView, this.tabRow, this.buttonRow, this.hintView, this.footerView, this.headerView, this.colors, this.selectedTab, this.scrollView, this.statusView, this.fadeLayout, (byte) 1)));
                }
                items.add(new Pair2("Отмена", new UiTaskDispatcher((byte) 15)));
                DialogFactory.showChoiceDialog(activity, entity.name, "Выберите папку для устройства", items);
                return done;
            }
            default: {
                TabDef tab = (TabDef) target;
                Activity activity = this.activity;
                LinkedHashMap folders = SettingsHelper.loadFolders(activity);
                // remove() returns null when the name is absent, so settings are rewritten only
                // when a folder was really removed.
                if (folders.remove(folderName) != null) {
                    SettingsHelper.saveFolders(activity, folders);
                }
                Holder selected = this.selectedTab;
                // Compared with the tab's key, not the folder name; if the deleted tab was
                // selected, the selection falls back to "all" before the redraw so the dialog does
                // not open on a missing tab.
                if (StringUtils2.areEqual(selected.value, tab.key)) {
                    selected.value = "all";
                }
                SmartHomeDialog.render(this.dialog, this.titleView, this.messageView, this.tabRow, this.buttonRow, activity, this.hintView, this.footerView, this.headerView, this.colors, selected, this.scrollView, this.statusView, this.fadeLayout);
                return done;
            }
        }
    }
}
