/*
 * Handles a ResultCallback2 result for one AppEntry inside MainActivity: kind 0 remembers the
 * entry's key as lastThemeKey and launches it, while other kinds treat the result string as a
 * folder name, get or create that folder in the LibraryStore, add the app to it by id and refresh
 * the screens. Both branches return Unit.INSTANCE.
 */
package app.core;

import app.core.Unit;
import ru.brivotra.launcher.MainActivity;

public final class AppLaunchCallback implements ResultCallback2 {
    public final byte kind;
    public final MainActivity activity;
    public final AppEntry item;

    public AppLaunchCallback(MainActivity mainActivity, AppEntry appEntry, byte b) {
        this.kind = b;
        this.activity = mainActivity;
        this.item = appEntry;
    }

    @Override // app.core.ResultCallback2
    public final Object invoke(Object obj) {
        byte b = this.kind;
        Unit unit = Unit.INSTANCE;
        AppEntry it = this.item;
        MainActivity mainActivity = this.activity;
        String str = (String) obj;
        switch (b) {
            case 0:
                // The key is recorded before launchApp, so it is already set while the launch
                // runs.
                mainActivity.lastThemeKey = it.key;
                mainActivity.launchApp(it);
                return unit;
            default:
                LibraryStore libraryStore = mainActivity.library;
                // A null library is passed by field name to StringUtils2.throwUninitializedProperty and then ends in throw null; the
                // field is read again before its second use.
                if (libraryStore == null) {
                    StringUtils2.throwUninitializedProperty("library");
                    throw null;
                }
                AppFolder orCreateFolder = libraryStore.getOrCreateFolder(str);
                LibraryStore libraryStore2 = mainActivity.library;
                if (libraryStore2 == null) {
                    StringUtils2.throwUninitializedProperty("library");
                    throw null;
                }
                libraryStore2.addAppToFolder(it.key, orCreateFolder.id);
                mainActivity.refreshScreens();
                return unit;
        }
    }
}
