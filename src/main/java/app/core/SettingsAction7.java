/*
 * A single callable that runs one settings-screen action, chosen by a numeric id fixed at
 * construction, so many menu rows can share this class. Depending on the id, it toggles a stored
 * boolean, pushes a named sub-screen, refreshes or syncs state, opens a dialog, or launches
 * another activity. Every branch returns Unit.INSTANCE except id 22, which returns the "home"
 * SharedPreferences. Ids above 28, and negative ids, fall to the default branch.
 */
package app.core;

import android.content.Intent;
import android.widget.Toast;

import java.util.Set;

import ru.brivotra.launcher.AerialActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class SettingsAction7 implements ValueProvider {
    public final byte actionId;
    public final SettingsActivity activity;

    public SettingsAction7(final SettingsActivity activity, final byte actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final Object getValue() {
        final byte actionId = this.actionId;
        final SettingsActivity activity = this.activity;
        final Set set = SettingsActivity.mainSectionKeys;
        // Several ids do the same thing: 2 and 16 clear the preview theme override, 4 and 9 both
        // call toggleOledProtect, and 23 and 24 both sync through dispatcher 23.
        switch (actionId) {
            case 0:

                activity.toggleBooleanSetting("motion", true);
                return Unit.INSTANCE;
            case 1:

                activity.pushScreen("fonts");
                return Unit.INSTANCE;
            case 2:
                // activePreview is null when no preview is shown, and then this id does nothing.
                final LauncherView launcherView = activity.activePreview;
                if (launcherView != null) {
                    launcherView.setPreviewThemeOverride(null);
                }
                return Unit.INSTANCE;
            case 3:

                activity.toggleBooleanSetting("nightCalm", false);
                return Unit.INSTANCE;
            case 4:

                activity.toggleOledProtect();
                return Unit.INSTANCE;
            case 5:

                activity.pushScreen("saverlook");
                return Unit.INSTANCE;
            case 6:

                activity.pushScreen("aerial:quality");
                return Unit.INSTANCE;
            case 7:

                activity.pushScreen("aerial:category");
                return Unit.INSTANCE;
            case 8:

                activity.pushScreen("themeday");
                return Unit.INSTANCE;
            case 9:

                activity.toggleOledProtect();
                return Unit.INSTANCE;
            case 10:

                activity.startActivity(new Intent(activity, AerialActivity.class).putExtra("manual", true));
                return Unit.INSTANCE;
            case 11:

                activity.refreshSettings();
                return Unit.INSTANCE;
            case 12:

                activity.toggleBooleanSetting("svClock", true);
                return Unit.INSTANCE;
            case 13:

                activity.toggleBooleanSetting("svDate", true);
                return Unit.INSTANCE;
            case 14:

                activity.toggleBooleanSetting("svMusic", true);
                return Unit.INSTANCE;
            case 15:

                activity.toggleBooleanSetting("svPhoto", true);
                return Unit.INSTANCE;
            case 16:
                final LauncherView launcherView2 = activity.activePreview;
                if (launcherView2 != null) {
                    launcherView2.setPreviewThemeOverride(null);
                }
                return Unit.INSTANCE;
            case 17:

                // After the hub cache is refreshed, the section is redrawn only if the activity is
                // still alive and "cloud" is the top of navStack. A user who has moved to another
                // screen keeps it; only the status text and dialog flag change.
                HubCache.refresh(activity, null, 4);
                activity.cloudDialogShown = false;
                activity.accessStatus = "Reelo+ подключена — Облако и VPN открыты";
                if (!activity.isDestroyed() && StringUtils2.isEqual(ListUtils.lastOrNull(activity.navStack), "cloud")) {
                    activity.showSection();
                }
                return Unit.INSTANCE;
            case 18:

                // The update is posted to the UI thread, so this branch can run from any thread.
                activity.runOnUiThread(new SettingsUpdateTask2(activity, (byte) 8));
                return Unit.INSTANCE;
            case 19:

                activity.startSync();
                activity.showSection();
                return Unit.INSTANCE;
            case 20:

                activity.pushScreen("adb");
                return Unit.INSTANCE;
            case 21:

                // The launch result is captured as TRUE or as a Failure. Any Throwable, such
                // as no activity handling the system settings intent, leads to the toast telling
                // the user to use the remote's button.
                Object obj = null;
                try{
                    activity.startActivity(new Intent("android.settings.SETTINGS"));
                    obj = Boolean.TRUE;
                }catch(Throwable e){obj = new Failure(e);}
                // A failed launch counts as "not opened"
                final Boolean notOpened = Boolean.FALSE;
                if (!(Boolean) (obj instanceof Failure ? notOpened : obj)) {
                    Toast.makeText(activity, "Откройте системные настройки кнопкой на пульте ТВ", 1).show();
                }
                return Unit.INSTANCE;
            case 22:

                // The only branch that returns something other than the unit value, so callers
                // that cast the result must expect preferences for id 22.
                return activity.getSharedPreferences("home", 0);
            case 23:

                SettingsHelper.syncEntity(activity, new UiTaskDispatcher((byte) 23));
                return Unit.INSTANCE;
            case 24:

                SettingsHelper.syncEntity(activity, new UiTaskDispatcher((byte) 23));
                return Unit.INSTANCE;
            case 25:

                // The dialog backdrop is the activity's own background bitmap when one is set,
                // otherwise the cached wallpaper.
                activity.showOverlay(DialogFactory.instance.createDialog(activity, (activity.backgroundBitmap != null)?activity.backgroundBitmap:GlassManager.cachedWallpaper, new UiTaskDispatcher((byte) 6)), true);
                return Unit.INSTANCE;
            case 26:

                // The busy flag and the "updating" status are displayed before the refresh starts.
                // SettingsRunnable2 with id 5 is passed as the refresh callback.
                activity.isBusy = true;
                activity.accessStatus = "Обновление…";
                activity.showSection();
                CloudClient.refreshDevice(activity, new SettingsRunnable2(activity, (byte) 5));
                return Unit.INSTANCE;
            case 27:

                activity.pushScreen("hapinned");
                return Unit.INSTANCE;
            case 28:

                activity.pushScreen("hafolders");
                return Unit.INSTANCE;
            // Catches id 29, anything larger and negative ids.
            default:
                activity.pushScreen("hahidden");
                return Unit.INSTANCE;
        }
    }
}
