// How far a track selection may hand audio to the device for offloaded playback: mode 0 (DEFAULT) never offloads.
package app.core;

public final class OptionsPolicy {
    public static final OptionsPolicy DEFAULT = new OptionsPolicy(0);

    public final int mode;

    public OptionsPolicy(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof OptionsPolicy && this.mode == ((OptionsPolicy) obj).mode);
    }

    @Override
    public final int hashCode() {
        return this.mode;
    }
}
