/*
 * Serves as a click listener for several screens, where kind selects the action and the three
 * Object fields are cast to different types for each kind. Kind 0 applies a chosen wallpaper. Kind
 * 1 selects a chip. Kinds 2 and up dismiss a dialog and pass its item to a LauncherCallback.
 */
package app.core;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class ActionClickListener2 implements View.OnClickListener {
    public final Object second;
    public final byte kind;
    public final Object third;
    public final Object first;

    /**
     * The parameter order is first, third, second, which is not the field order.
     */
    public ActionClickListener2(Object first, Object third, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.third = third;
        this.second = second;
    }

    /**
     * Fixes kind 1 and stores the chip's TextView, its layout and the entry string.
     */
    public ActionClickListener2(TextView first, ChipLayout chipLayout, String third) {
        this.kind = 1;
        this.first = first;
        this.second = chipLayout;
        this.third = third;
    }

    @Override
    public final void onClick(View view) {
        byte kind = this.kind;
        Object second = this.second;
        Object third = this.third;
        Object first = this.first;

        switch (kind) {
            case 0:
                GalleryItem item = (GalleryItem) first;
                String scopeKey = (String) third;
                SettingsActivity activity = (SettingsActivity) second;
                Set set = SettingsActivity.mainSectionKeys;
                String itemId = item.id;
                OnlineWallpaper online = item.online;
                // An online wallpaper is saved first, so the stored id refers to something already
                // saved.
                if (online != null) {
                    OnlineWallpapers.saveWallpaper(activity, online);
                }

                // A scope key stores the wallpaper only for that scope under "wallFor:" plus the
                // key. Without one, the global background is switched to photo mode.
                if (scopeKey != null) {
                    activity.getPrefs().edit().putString("wallFor:" + scopeKey, itemId).apply();
                } else {
                    activity.getPrefs().edit().putString("bg", "photo").putString("backgroundMode", "photo").putString("backgroundPhoto", itemId).apply();
                }

                // These three calls run only after the preference edits have been applied.
                activity.refreshUi();
                activity.applyBackground(true);
                activity.navigateBack();
                return;

            case 1:
                TextView selection = (TextView) first;
                ChipLayout chipLayout = (ChipLayout) second;
                String entry = (String) third;
                // Disabled chips ignore clicks.
                if (selection.isEnabled()) {
                    chipLayout.selection.select(entry);
                }
                return;

            case 2:
                Dialog dialog3 = (Dialog) first;
                LauncherCallback labelCallback = (LauncherCallback) third;
                LabelItem current = (LabelItem) second;
                // The dialog is dismissed before the callback runs, so the callback can open
                // another dialog.
                dialog3.dismiss();
                labelCallback.handle(current);
                return;

            case 3:
                Dialog dialog2 = (Dialog) first;
                LauncherCallback keyedCallback = (LauncherCallback) third;
                KeyedLabel phone = (KeyedLabel) second;
                dialog2.dismiss();
                keyedCallback.handle(phone);
                return;

            default:
                Dialog dialog = (Dialog) first;
                LauncherCallback entryCallback = (LauncherCallback) third;
                AppEntry calendar = (AppEntry) second;
                dialog.dismiss();
                entryCallback.handle(calendar);
                return;
        }

    }
}
