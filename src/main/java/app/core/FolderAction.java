// A folder tile's long press once the PIN gate lets it through: its menu (kind 1 from the activity, 7 from LauncherActions).
package app.core;

import ru.brivotra.launcher.MainActivity;

public final class FolderAction implements ValueProvider {
    public final MainActivity activity;
    public final AppFolder folder;
    public final byte kind;

    public FolderAction(MainActivity activity, AppFolder folder, byte kind) {
        this.activity = activity;
        this.folder = folder;
        this.kind = kind;
    }

    @Override
    public final Object getValue() {
        activity.actions.showFolderMenu(folder);
        return Unit.INSTANCE;
    }
}
