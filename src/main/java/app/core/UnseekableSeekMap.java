/*
 * Seek map with no known duration, where every requested position maps to offset 0.
 */
package app.core;

public final class UnseekableSeekMap extends SegmentedSeekMap implements TimeSource {
    @Override
    public final long getDataEndPosition() {
        // -1 marks the end of the data as unknown.
        return -1L;
    }

    @Override
    public final int getTrackCount() {
        return -2147483647;
    }

    @Override
    public final long getPositionAt(long j) {
        return 0L;
    }

    public UnseekableSeekMap(long j) {
        super(j);
    }
}
