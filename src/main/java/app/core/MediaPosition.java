/*
 * Immutable pair of a time in microseconds and a position that compares by both values; ZERO holds
 * zero for each.
 */
package app.core;

public final class MediaPosition {
    public static final MediaPosition ZERO = new MediaPosition(0, 0);
    public final long position;
    public final long timeUs;

    /**
     * The arguments come time first and position second.
     */
    public MediaPosition(long timeUs, long position) {
        this.timeUs = timeUs;
        this.position = position;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other != null && MediaPosition.class == other.getClass()) {
            MediaPosition mediaPosition = (MediaPosition) other;
            return this.timeUs == mediaPosition.timeUs && this.position == mediaPosition.position;
        }
        return false;
    }

    /**
     * Each long is cut to its low 32 bits, so values that differ only in the high bits collide;
     * timeUs 2 and position 5 give 2 * 31 + 5 = 67.
     */
    @Override
    public final int hashCode() {
        long timeUs = this.timeUs;
        long position = this.position;
        return ((int) timeUs) * 31 + ((int) position);
    }

    @Override
    public final String toString() {
        return "[timeUs=" + this.timeUs + ", position=" + this.position + "]";
    }
}
