/*
 * Holds one presentation time and compares by it; equals requires exactly this class, so no other
 * type ever matches.
 */
package app.core;

public final class ThumbnailMetadata implements MetadataProvider {
    public final long presentationTimeUs;

    public ThumbnailMetadata(long presentationTimeUs) {
        this.presentationTimeUs = presentationTimeUs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        return other != null && ThumbnailMetadata.class == other.getClass()
                && presentationTimeUs == ((ThumbnailMetadata) other).presentationTimeUs;
    }

    @Override
    public final int hashCode() {
        // The hash is hashLong of the time plus 527, so equal times always give equal hashes.
        int h = Long.hashCode(this.presentationTimeUs);
        return h + 527;
    }

    @Override
    public final String toString() {
        return "ThumbnailMetadata: presentationTimeUs=" + this.presentationTimeUs;
    }
}
