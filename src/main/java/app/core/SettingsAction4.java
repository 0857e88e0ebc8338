/*
 * ValueProvider that runs a settings action when get is called and always returns Unit.INSTANCE.
 * The two constructors differ only in argument order and set kind to 0 or 1. Kind 0 opens a name
 * dialog for a live TV input. Kind 1 applies autostart for the input's name, records it in
 * accessStatus and redraws the section.
 */
package app.core;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsAction4 implements ValueProvider {
    public final byte kind;
    public final SettingsActivity activity;
    public final String name;
    public final LiveTvInput entry;

    /**
     * Sets kind 1, the autostart action; entry must be non-null.
     */
    public SettingsAction4(SettingsActivity settingsActivity, String str, LiveTvInput liveTvInput) {
        this.kind = (byte) 1;
        this.activity = settingsActivity;
        this.name = str;
        this.entry = liveTvInput;
    }

    @Override // app.core.ValueProvider
    public final Object getValue() {
        Unit unit;
        byte b = this.kind;
        unit = Unit.INSTANCE;
        LiveTvInput liveTvInput = this.entry;
        String str = this.name;
        SettingsActivity settingsActivity = this.activity;
        switch (b) {
            case 0:
                Set sectionKeys = SettingsActivity.mainSectionKeys;
                String str2 = null;
                // A null entry or a null name starts the dialog with an empty string.
                if (liveTvInput != null) {
                    str2 = liveTvInput.name;
                }
                if (str2 == null) {
                    str2 = "";
                }
                settingsActivity.showDialog("Название входа", 32, str2, new SettingsAction6(str, settingsActivity, (byte) 2));
                break;
            default:
                Set sectionKeys2 = SettingsActivity.mainSectionKeys;
                // Dereferences entry, so a null entry throws NullPointerException here.
                String str3 = liveTvInput.name;
                StringUtils2.applyAutostart(settingsActivity, str, str3);
                settingsActivity.accessStatus = "Автозапуск: ".concat(str3);
                // accessStatus is set first so the redrawn section shows the new autostart text.
                settingsActivity.showSection();
                break;
        }
        return unit;
    }

    /**
     * Sets kind 0, the rename dialog; entry may be null.
     */
    public SettingsAction4(SettingsActivity settingsActivity, LiveTvInput liveTvInput, String str) {
        this.kind = (byte) 0;
        this.activity = settingsActivity;
        this.entry = liveTvInput;
        this.name = str;
    }
}
