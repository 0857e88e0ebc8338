/*
 * Holds a PlaybackSpeed with a fixed start and end time in microseconds and a mutable current
 * position.
 */
package app.core;

public final class ChunkInfo2 {
    public final PlaybackSpeed format;
    public final long startUs;
    public final long endUs;
    public long positionUs;

    public ChunkInfo2(PlaybackSpeed format, long startUs, long endUs) {
        this.format = format;
        this.startUs = startUs;
        this.endUs = endUs;
    }
}
