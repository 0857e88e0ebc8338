/*
 * Immutable bundle of one configuration entry: a label, a numeric code, a value and a raw key set.
 * The constructor takes label before code, unlike the field order.
 */
package app.core;

import java.util.Set;

public final class ConfigEntry {
    public final int code;
    public final String label;
    public final String value;
    public final Set keys;

    public ConfigEntry(String label, int code, String value, Set keys) {
        this.code = code;
        this.label = label;
        this.value = value;
        this.keys = keys;
    }
}
