/*
 * Immutable value pairing a byte mode with an enabled flag, with DEFAULT as mode 0 disabled and
 * equality over both fields.
 */
package app.core;

public final class DisplayFlags {
    public static final DisplayFlags DEFAULT = new DisplayFlags(0, false);
    public final boolean enabled;
    public final byte mode;

    public DisplayFlags(int mode, boolean enabled) {
        // Only the low 8 bits of mode are kept, so 257, for example, is stored as 1.
        this.mode = (byte) mode;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DisplayFlags displayFlags = (DisplayFlags) obj;
        return this.mode == displayFlags.mode && this.enabled == displayFlags.enabled;
    }

    @Override
    public final int hashCode() {
        // Shifting mode left one bit and adding the enabled bit keeps distinct pairs distinct;
        // mode 2 enabled, for example, hashes to 5.
        return (this.mode << 1) + (this.enabled ? 1 : 0);
    }
}
