/*
 * Handles clicks in settings: kind 0 undoes the last favorites change, and every other kind
 * navigates back.
 */
package app.core;

import android.view.View;

import java.util.List;
import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsClickListener implements View.OnClickListener {
    public final byte kind;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        byte kind = this.kind;
        SettingsActivity activity = this.activity;

        switch (kind) {
            case 0:
                // Undo: restore the saved list.
                List deviceList = activity.deviceList;
                // With nothing saved, the click does nothing, and in particular it does not
                // navigate back.
                if (deviceList == null) return;
                activity.saveFavorites(deviceList);
                // Clearing the saved list makes a second undo a no-op.
                activity.deviceList = null;
                activity.accessStatus = "Изменение отменено";
                activity.showSection();
                return;
        }
        Set set = SettingsActivity.mainSectionKeys;
        activity.navigateBack();
    }
}
