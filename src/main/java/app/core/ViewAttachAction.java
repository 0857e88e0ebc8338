/*
 * Deferred loader of a folder tile in the all-apps grid: fills the tile's square with the 2x2 icon
 * plate of the folder's first four apps (SettingsTask4 kind 0, IconHelper.createIconGrid).
 */
package app.core;

import android.widget.FrameLayout;

import ru.brivotra.launcher.MainActivity;

public final class ViewAttachAction implements ValueProvider {
    public final FrameLayout layout;
    public final MainActivity activity;
    public final Folder folder;
    public final int size;
    public final boolean light;
    public final ThemeColors theme;
    public final AppIconLoader loader;

    public ViewAttachAction(FrameLayout layout, MainActivity activity, Folder folder, int size, boolean light, ThemeColors theme, AppIconLoader loader) {
        this.layout = layout;
        this.activity = activity;
        this.folder = folder;
        this.size = size;
        this.light = light;
        this.theme = theme;
        this.loader = loader;
    }

    @Override
    public final Object getValue() {
        return new SettingsTask4(this.layout, this.activity, this.folder.members, this.size, this.theme, (byte) 0).getValue();
    }
}
