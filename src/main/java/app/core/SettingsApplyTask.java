/*
 * Runs one of two theme actions for the settings screen, chosen by the constructor that built it:
 * kind 0 saves the theme and leaves the screen, while kind 1 only shows it in the live preview.
 */
package app.core;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsApplyTask implements ValueProvider {
    public final byte kind;
    public final String iconColor;
    public final ShoreTheme theme;
    public final SettingsActivity activity;

    @Override
    public final Object getValue() {
        switch (kind) {
            case 0: {
                Set<String> set = SettingsActivity.mainSectionKeys;
                // The theme id is stored together with iconColor before the background is
                // reapplied and the screen closes.
                AppSettings.saveTheme(activity, iconColor, theme.id);
                this.activity.applyBackground(true);
                this.activity.navigateBack();
                return Unit.INSTANCE;
            }
            default: {
                ShoreTheme preview = theme;
                LauncherView activePreview = activity.activePreview;
                if (activePreview != null) {
                    activePreview.setPreviewThemeOverride(preview);
                }
                // The hint is null when iconColor already equals the previewed theme's id, and
                // shows the theme title otherwise.
                this.activity.showPreviewHint(StringUtils.areEqual(iconColor, preview.id) ? null : preview.title);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Argument order picks the kind: theme before name gives kind 1 (preview), and name before
     * theme gives kind 0 (save).
     */
    public SettingsApplyTask(SettingsActivity activity, ShoreTheme theme, String name) {
        this.kind = (byte) 1;
        this.activity = activity;
        this.theme = theme;
        this.iconColor = name;
    }


    public SettingsApplyTask(SettingsActivity activity, String name, ShoreTheme theme) {
        this.kind = (byte) 0;
        this.activity = activity;
        this.iconColor = name;
        this.theme = theme;
    }

}
