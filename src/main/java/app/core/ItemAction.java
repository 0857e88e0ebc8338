/*
 * Runs one per-app action on the main activity, chosen by the constructor byte `kind` and applied
 * to the held `AppEntry`. Menus build several instances for the same app with different kinds, and
 * `execute` is called when an entry is picked. Several kinds share a path: 2, 3 and unknown values
 * open the app menu; 4 and 9 launch the app; 5 and 8 open its system details page; 7 and 14 both
 * call `addAppToFolder(key, null)`. Kinds that change the library require `activity.library` to be
 * set and then refresh the screens.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class ItemAction implements ValueProvider {
    public final byte kind;
    public final MainActivity activity;
    public final AppEntry item;

    public ItemAction(MainActivity mainActivity, AppEntry appEntry, byte b) {
        this.kind = b;
        this.activity = mainActivity;
        this.item = appEntry;
    }

    @Override
    public final Object getValue() {
        Unit unit = Unit.INSTANCE;
        AppEntry item = this.item;
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // The recent list is read before and after the move. `firstRun` is set only when
                // the order really changed, so moving an item that is already first leaves it
                // alone.
                List before = activity.getRecentItems();
                Prefs.moveToFront(activity, item.key);
                if (!before.equals(activity.getRecentItems())) {
                    activity.firstRun = true;
                }
                return unit;
            }
            case 1:
                // Opens the create-folder dialog. The entered name is passed to an
                // `AppLaunchCallback` of kind 1 for this app.
                MainActivity.showCreateDialog(activity, "Новая папка", null, new AppLaunchCallback(activity, item, (byte) 1), 6);
                return unit;
            case 2:
                activity.showAppMenu(item);
                return unit;
            case 3:
                activity.showAppMenu(item);
                return unit;
            case 4:
                activity.launchApp(item);
                return unit;
            case 5:
                // A "package:" URI for the app's package opens its system details screen. Launch
                // errors are passed to `SettingsStringAction`.
                activity.launchSettingsIntent(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:".concat(item.getPackageName()))), new SettingsStringAction((byte) 12));
                return unit;
            case 6:
                // Requests uninstall of the package through the standard DELETE action. The user
                // confirms the uninstall in the system dialog.
                activity.launchSettingsIntent(new Intent("android.intent.action.DELETE",
                        Uri.fromParts("package", item.getPackageName(), null)), new SettingsStringAction((byte) 12));
                return unit;
            case 7: {
                LibraryStore libraryStore = activity.library;
                if (libraryStore != null) {
                    // Passes null as the second argument, then refreshes the screens so the change
                    // appears.
                    libraryStore.addAppToFolder(item.key, null);
                    activity.refreshScreens();
                    return unit;
                }
                StringUtils2.reportNullField("library");
                throw null;
            }
            case 8:
                activity.launchSettingsIntent(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:".concat(item.getPackageName()))), new SettingsStringAction((byte) 12));
                return unit;
            case 9:
                activity.launchApp(item);
                return unit;
            case 10:
                // Opens the settings editor section straight away for this app's key.
                activity.startActivity(new Intent(activity, SettingsActivity.class).putExtra("section", "editor")
                        .putExtra("direct", true).putExtra("editorKey", item.key));
                return unit;
            case 11:
                activity.setSelectedKey(item.key);
                return unit;
            case 12: {
                ArrayList pairs = new ArrayList<>();
                // The first entry reuses kind 1, so picking it opens the same create-folder
                // dialog. Each existing folder then adds an entry that runs a `BackgroundTask` of
                // kind 2 for this app and that folder.
                ItemAction onResult = new ItemAction(activity, item, (byte) 1);
                pairs.add(new Pair2("Новая папка", onResult));
                LibraryStore libraryStore = activity.library;
                if (libraryStore == null) {
                    StringUtils2.reportNullField("library");
                    throw null;
                }
                for (AppFolder folder : (List<AppFolder>) libraryStore.folders) {
                    String name = folder.name;
                    BackgroundTask backgroundTask = new BackgroundTask(activity, item, folder, (byte) 2);
                    pairs.add(new Pair2(name, backgroundTask));
                }
                // Folders appear in the order of `libraryStore.folders`. The dialog title is built
                // from the app's label.
                MainActivity.showDialog$default(activity, "Перенести ".concat(item.label), pairs, null, 4);
                return unit;
            }
            case 13:
                activity.startActivity(new Intent(activity, SettingsActivity.class)
                        .putExtra("section", "appicon:".concat(item.key)).putExtra("direct", true));
                return unit;
            case 14: {
                LibraryStore libraryStore = activity.library;
                if (libraryStore != null) {
                    libraryStore.addAppToFolder(item.key, null);
                    activity.refreshScreens();
                    return unit;
                }
                StringUtils2.reportNullField("library");
                throw null;
            }
            case 15: {
                LibraryStore libraryStore = activity.library;
                if (libraryStore != null) {
                    String key = item.key;
                    // The key is added to the hidden set, which is saved before the screens
                    // refresh, so the app disappears at once. A toast then tells the user the app
                    // was hidden.
                    libraryStore.hiddenApps.add(key);
                    libraryStore.save();
                    activity.refreshScreens();
                    activity.showToast2("Приложение скрыто. Вернуть его можно в настройках.");
                    return unit;
                }
                StringUtils2.reportNullField("library");
                throw null;
            }
            case 16:
                activity.onItemClick(item);
                return unit;
            default:
                activity.showAppMenu(item);
                return unit;
        }
    }
}
