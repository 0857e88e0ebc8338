/*
 * Holds a read-only view of a map and compares instances by their entries, with EMPTY as a shared
 * instance holding no entries. equals and hashCode both come from the map, so two instances with
 * equal entries are interchangeable as keys.
 */
package app.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class EmptyParams {
    public static final EmptyParams EMPTY = new EmptyParams(new HashMap());
    public final Map entries;

    public EmptyParams(HashMap source) {
        this.entries = Collections.unmodifiableMap(source);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            return !(other instanceof EmptyParams) ? false : this.entries.equals(((EmptyParams) other).entries);
        }
    }

    @Override
    public int hashCode() {
        return this.entries.hashCode();
    }
}
