/*
 * Represents a named folder of app keys with value semantics over id, name and key set. copy
 * always keeps the id and takes the name and keys from its arguments unless bits in flags select
 * the folder's own.
 */
package app.core;

import java.util.LinkedHashSet;
import java.util.Set;

/** A user-made folder of app keys. */
public final class AppFolder {
    public final String id;
    public final String name;
    public final Set keys;

    public AppFolder(String id, String name, Set keys) {
        this.id = id;
        this.name = name;
        this.keys = keys;
    }

    /** Copy with a new name and keys; flag 2 keeps the old name, flag 4 the old keys. */
    public static AppFolder copy(AppFolder folder, String name, LinkedHashSet keys, int flags) {
        String id = folder.id;
        // Example: flags 6 keeps both old values and returns an equal folder; flags 0 takes both
        // arguments, null included.
        String newName = (flags & 2) != 0 ? folder.name : name;
        Set newKeys = (flags & 4) != 0 ? folder.keys : keys;
        return new AppFolder(id, newName, newKeys);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AppFolder)) {
            return false;
        }
        AppFolder folder = (AppFolder) other;
        return StringUtils2.areEqual(id, folder.id) && StringUtils2.areEqual(name, folder.name)
                && StringUtils2.areEqual(keys, folder.keys);
    }

    @Override
    public final int hashCode() {
        // Folds id then name with multiplier 31 and adds the key set's hash, matching the fields
        // equals compares; a null id throws here.
        int result = TextFormat.hashString(id.hashCode() * 31, 31, name);
        return keys.hashCode() + result;
    }

    @Override
    public final String toString() {
        return new StringBuilder("AppFolder(id=").append(id).append(", name=").append(name).append(", keys=")
                .append(keys).append(")").toString();
    }
}
