// One setting of a settings screen that offers choices: the "home" preference it stores, and
// whether a choice goes through the setting's picker ("pick" step) instead of being stored at once.
package app.core;

public final class SettingEntry {
    public final String key;
    public final boolean pickable;

    public SettingEntry(String key, boolean pickable) {
        this.key = key;
        this.pickable = pickable;
    }
}
