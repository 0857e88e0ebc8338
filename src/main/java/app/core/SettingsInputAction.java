/*
 * ValueProvider that opens the settings screen for an input source each time get is called.
 */
package app.core;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsInputAction implements ValueProvider {
    public final byte kind;
    public final ActionItem launchItem;
    public final SettingsActivity settingsActivity;

    public SettingsInputAction(SettingsActivity settingsActivity, ActionItem launchItem, byte kind) {
        this.kind = kind;
        this.settingsActivity = settingsActivity;
        this.launchItem = launchItem;
    }

    @Override
    public final Object getValue() {
        byte kind = this.kind;
        Unit unit = Unit.INSTANCE;
        ActionItem launchItem = this.launchItem;
        SettingsActivity settingsActivity = this.settingsActivity;
        // Both kinds push the same key built from the item's name, so a name of tv, for example,
        // gives input:tv, and both return Unit.INSTANCE.
        switch (kind) {
            case 0:
                Set set = SettingsActivity.mainSectionKeys;
                settingsActivity.pushScreen("input:".concat(launchItem.name));
                return unit;
            default:
                Set set2 = SettingsActivity.mainSectionKeys;
                settingsActivity.pushScreen("input:".concat(launchItem.name));
                return unit;
        }
    }
}
