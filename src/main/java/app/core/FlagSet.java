/*
 * Immutable set of three flags copied from a FlagSetBuilder; defaults holds whatever an untouched
 * builder yields. Equality compares all three flags.
 */
package app.core;

public final class FlagSet {

    public static final FlagSet defaults = new FlagSetBuilder().build();

    public final boolean visible;

    public final boolean enabled;

    public final boolean selected;

    public FlagSet(FlagSetBuilder builder) {
        this.visible = builder.visible;
        this.enabled = builder.enabled;
        this.selected = builder.selected;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other != null) {
                Class<?> cls = other.getClass();
                if (FlagSet.class == cls) {
                    FlagSet that = (FlagSet) other;
                    if (this.visible == that.visible && this.enabled == that.enabled && this.selected == that.selected) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Packs the flags into bits 2, 1 and 0, so all eight combinations get distinct codes 0 to
        // 7; visible and selected alone give 4 + 1 = 5.
        return ((this.visible ? 1 : 0) << 2) + ((this.enabled ? 1 : 0) << 1) + (this.selected ? 1 : 0);
    }
}
