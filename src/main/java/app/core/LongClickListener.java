/*
 * Handles long clicks for many launcher widgets from one class, with the kind byte choosing how
 * owner and item are cast and what happens. Some kinds open a watch-next or action menu, one opens
 * the VPN section of SettingsActivity, and others queue an ItemAction, ItemAction2 or FolderAction
 * (the app, input or folder menu) on MainActivity with a fixed kind byte. Every branch returns true, so the long press is always
 * consumed.
 *
 * Built with a HomeLayout owner and a ToggleView item, the kind picks another action: 0 opens the menu of
 * the ToggleView's app (an AppEntry) through the owner's navigator, and any other value passes
 * the target to onShortcutLongClick as an ActionItem.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class LongClickListener implements View.OnLongClickListener {
    /**
     * Fixed at construction; it must agree with the runtime types of owner and item or the casts
     * in onLongClick fail.
     */
    public final byte kind;
    public final Object owner;
    public final Object item;

    public LongClickListener(Object owner, Object item, byte kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    public LongClickListener(HomeLayout hostLayout, ToggleView action, byte type2) {
        this.kind = type2;
        this.owner = hostLayout;
        this.item = action;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (this.owner instanceof HomeLayout && this.item instanceof ToggleView) {
            HomeLayout homeLayout = (HomeLayout) this.owner;
            ToggleView toggleView = (ToggleView) this.item;
            // Always returns true, consuming the long press; the cast fails if the target does not
            // match the kind.
            switch (this.kind) {
                case 0:
                    homeLayout.navigator.onAppLongClick((AppEntry) toggleView.target);
                    return true;
                default:
                    homeLayout.navigator.onShortcutLongClick((ActionItem) toggleView.target);
                    return true;
            }
        }
        // A kind paired with the wrong owner or item type throws ClassCastException here and no
        // action is taken.
        switch (this.kind) {
            case 0:
                HomeLayout homeView = (HomeLayout) this.owner;
                WatchNextItem watchNextItem = (WatchNextItem) this.item;
                homeView.navigator.showItemMenu(watchNextItem);
                return true;
            case 1:
                Context context = (Context) this.owner;
                ValueProvider valueProvider = (ValueProvider) this.item;
                // Feedback runs before the launch, so it happens even if the intent cannot be
                // started.
                AppStyle.tapFeedbackPlain(view);
                Navigator.launchIntent(valueProvider, context, new Intent(context, SettingsActivity.class).putExtra("section", "vpn"));
                return true;
            case 2:
                MainActivity mainActivity = (MainActivity) this.owner;
                AppEntry appEntry = (AppEntry) this.item;
                mainActivity.runAction(new ItemAction(mainActivity, appEntry, (byte) 3));
                return true;
            case 3:
                MainActivity mainActivity2 = (MainActivity) this.owner;
                ActionItem actionItem = (ActionItem) this.item;
                mainActivity2.runAction(new ItemAction2(mainActivity2, actionItem, (byte) 0));
                return true;
            case 4:
                MainActivity mainActivity3 = (MainActivity) this.owner;
                AppFolder appFolder = (AppFolder) this.item;
                mainActivity3.runAction(new FolderAction(mainActivity3, appFolder, (byte) 1));
                return true;
            case 5:
                LauncherActions launcherActions = (LauncherActions) this.owner;
                ActionItem actionItem2 = (ActionItem) this.item;
                launcherActions.showActionMenu(actionItem2);
                return true;
            case 6:
                LauncherActions launcherActions2 = (LauncherActions) this.owner;
                // Kinds 6, 7 and 8 unwrap a field of the item (port, app, folder) and act on that
                // field rather than on the item itself.
                ActionItem actionItem3 = ((HdmiInput) this.item).port;
                launcherActions2.showActionMenu(actionItem3);
                return true;
            case 7:
                LauncherActions launcherActions3 = (LauncherActions) this.owner;
                AppEntry appEntry2 = ((AppData) this.item).app;
                // The task is queued on the activity held by LauncherActions, not on the owner
                // itself.
                MainActivity mainActivity4 = launcherActions3.activity;
                mainActivity4.runAction(new ItemAction(mainActivity4, appEntry2, (byte) 17));
                return true;
            case 8:
                LauncherActions launcherActions4 = (LauncherActions) this.owner;
                AppFolder appFolder2 = ((Folder) this.item).folder;
                MainActivity mainActivity5 = launcherActions4.activity;
                mainActivity5.runAction(new FolderAction(mainActivity5, appFolder2, (byte) 7));
                return true;
            // Any kind above 8, or a negative byte, ends up here and is treated as a watch-next
            // item.
            default:
                LauncherActions launcherActions5 = (LauncherActions) this.owner;
                WatchNextItem watchNextItem2 = (WatchNextItem) this.item;
                launcherActions5.showItemMenu(watchNextItem2);
                return true;
        }
    }
}
