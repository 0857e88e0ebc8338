/*
 * When run, shows or hides the input named by prefKey according to enabled. Disabling with
 * removeMatching drops every favorite equal to value and saves the rest; every other case only
 * refreshes the UI. The section is then redrawn, and the method returns Unit.INSTANCE.
 */
package app.core;

import java.util.ArrayList;
import java.util.Set;

import app.core.Unit;
import ru.brivotra.launcher.SettingsActivity;

public final class SettingsToggleTask implements ValueProvider {
    public final boolean enabled;
    public final SettingsActivity settings;
    public final String prefKey;
    public final boolean removeMatching;
    public final String value;

    public SettingsToggleTask(boolean enabled, SettingsActivity settings, String prefKey, boolean removeMatching, String value) {
        this.enabled = enabled;
        this.settings = settings;
        this.prefKey = prefKey;
        this.removeMatching = removeMatching;
        this.value = value;
    }

    @Override
    public final Object getValue() {
        Set set = SettingsActivity.mainSectionKeys;
        boolean enabled = this.enabled;
        AccessoryInfoSource source = AccessoryInfoSource.INSTANCE;
        SettingsActivity context = this.settings;
        AccessoryInfoSource.setInputHidden(context, this.prefKey, !enabled);
        if (!enabled && this.removeMatching) {
            ArrayList list = new ArrayList<>();
            for (Object item : context.getFavorites()) {
                // All equal entries are removed, duplicates included; each favorite is cast to
                // String, so an entry of another type would throw.
                if (!StringUtils2.isEqual((String) item, this.value)) {
                    list.add(item);
                }
            }
            context.saveFavorites(list);
        } else {
            context.refreshUi();
        }
        context.showSection();
        return Unit.INSTANCE;
    }
}
