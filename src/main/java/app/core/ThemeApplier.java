/*
 * Applies a theme from the settings screen in one of two modes. Kind 0 only previews it on the
 * active preview view, if there is one. Any other kind commits it: it stores the theme id through
 * Prefs, removes the preview override, reapplies the background and rebuilds the section. Both
 * modes return Unit.INSTANCE.
 */
package app.core;

import android.view.animation.PathInterpolator;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class ThemeApplier implements ValueProvider {
    public final byte kind;
    public final SettingsActivity activity;
    public final ShoreTheme theme;

    @Override
    public final Object getValue() {
        byte b = this.kind;
        Unit unit = Unit.INSTANCE;
        ShoreTheme shoreTheme = this.theme;
        SettingsActivity settingsActivity = this.activity;

        LauncherView paramLauncherView;

        switch (b) {
            case 0:
                paramLauncherView = settingsActivity.activePreview;

                // With no active preview, the preview mode has no effect.
                if (paramLauncherView != null) {
                    paramLauncherView.setPreviewThemeOverride(shoreTheme);
                    return unit;
                }
                break;

            default:
                Set set = SettingsActivity.mainSectionKeys;

                settingsActivity.showPreviewHint(null);
                // The page counter is advanced and the status text cleared before the theme is
                // applied, so the rebuilt section starts without an old status.
                settingsActivity.pageIndex++;
                settingsActivity.accessStatus = "";

                PathInterpolator pathInterpolator = Prefs.interpolator;
                String themeId = shoreTheme.id;
                Prefs.applyTheme(settingsActivity, themeId);

                paramLauncherView = settingsActivity.activePreview;

                // The override is removed after the theme is stored, so the preview falls back to
                // the committed theme.
                if (paramLauncherView != null) {
                    paramLauncherView.setPreviewThemeOverride(null);
                }

                settingsActivity.applyBackground(true);
                settingsActivity.showSection();

                break;
        }

        return unit;
    }


    public ThemeApplier(SettingsActivity activity, ShoreTheme shoreTheme2, byte b) {
        this.kind = b;
        this.activity = activity;
        this.theme = shoreTheme2;
    }
}
