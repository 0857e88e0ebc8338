/*
 * Holds a titled list of settings entries with value-based equality, so two groups with the same
 * title and equal entry lists compare equal and hash alike.
 */
package app.core;

import java.util.List;

public final class SettingsGroup {
    public final List entries;
    public final String title;

    public SettingsGroup(String str, List list) {
        this.title = str;
        this.entries = list;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // Title and entries must both be non-null, because they are dereferenced here without
            // any checks.
            return (obj instanceof SettingsGroup) && this.title.equals(((SettingsGroup) obj).title) && this.entries.equals(((SettingsGroup) obj).entries);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The title's hash is multiplied by 31 and the entries' hash is added, which matches the
        // fields compared in equals.
        return this.entries.hashCode() + (this.title.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "SettingsGroup(title=" + this.title + ", entries=" + this.entries + ")";
    }
}
