// Immutable clipping of a media item: where playback ends, from a Timestamp builder whose Long.MIN_VALUE means the end of the source.
package app.core;

public final class ClippingProperties {
    /** The end of the clip in ms, or Long.MIN_VALUE to play to the end of the source. */
    public final long endPositionMs;

    public ClippingProperties(Timestamp builder) {
        this.endPositionMs = builder.value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof ClippingProperties && endPositionMs == ((ClippingProperties) obj).endPositionMs;
    }

    @Override
    public final int hashCode() {
        return (int) (endPositionMs ^ (endPositionMs >>> 32));
    }
}
