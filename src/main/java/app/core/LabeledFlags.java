/*
 * Immutable value of a label and two flags, with value-based equality and hashing.
 */
package app.core;

import android.text.TextUtils;

public final class LabeledFlags {
    public final String label;
    public final boolean enabled;
    public final boolean visible;

    public LabeledFlags(String label, boolean enabled, boolean visible) {
        this.label = label;
        this.enabled = enabled;
        this.visible = visible;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (LabeledFlags.class != obj.getClass()) return false;

        LabeledFlags other = (LabeledFlags) obj;
        // TextUtils.equals treats two null labels as equal.
        if (!TextUtils.equals(this.label, other.label)) return false;
        if (this.enabled != other.enabled) return false;
        return this.visible == other.visible;
    }

    @Override
    public final int hashCode() {
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false, so equal objects
        // hash alike.
        return (TextFormat.combine(31, 31, label) + (enabled ? 1231 : 1237)) * 31 + (visible ? 1231 : 1237);
    }
}
