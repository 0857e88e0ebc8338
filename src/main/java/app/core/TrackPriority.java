/*
 * Compares tracks for selection priority using two flags read once in the constructor: supported,
 * from Renderer.isSupported on the given value, and default, from bit 1 of selectionFlags.
 */
package app.core;

// Orders tracks by support first, then by the default selection flag.
public final class TrackPriority implements Comparable {
    public final boolean isDefault;
    public final boolean isSupported;

    public TrackPriority(Format format, int i) {
        this.isDefault = (format.selectionFlags & 1) != 0;
        this.isSupported = Renderer.isSupported(i, false);
    }

    @Override
    public final int compareTo(Object obj) {
        TrackPriority trackPriority = (TrackPriority) obj;
        // isDefault decides only when both tracks agree on isSupported.
        return ComparisonChain.EQUAL.compareBooleans(this.isSupported, trackPriority.isSupported).compareBooleans(this.isDefault, trackPriority.isDefault).getResult();
    }
}
