/*
 * Seek map of a stream searched by time (SegmentExtractor): seekable, its duration known; a seek
 * point is the time asked for at the position the byte bounds suggest, and the search then finds
 * the real one.
 */
package app.core;

public final class SearchSeekMap implements PlaybackSource {
    /** Maps a time in microseconds to the time the PositionSeeker compares with. */
    public final LongTransform transform;
    public final long durationUs;
    public final long ceilingTimePosition;
    public final long floorBytePosition;
    public final long ceilingBytePosition;
    public final long approxBytesPerFrame;

    public SearchSeekMap(LongTransform transform, long durationUs, long ceilingTimePosition, long floorBytePosition, long ceilingBytePosition, long approxBytesPerFrame) {
        this.transform = transform;
        this.durationUs = durationUs;
        this.ceilingTimePosition = ceilingTimePosition;
        this.floorBytePosition = floorBytePosition;
        this.ceilingBytePosition = ceilingBytePosition;
        this.approxBytesPerFrame = approxBytesPerFrame;
    }

    @Override
    public long getDurationUs() {
        return this.durationUs;
    }

    @Override
    public boolean isPlaying() {
        return true;
    }

    @Override
    public ItemPair open(long timeUs) {
        long position = SeekTimeEstimator.estimatePosition(this.transform.transform(timeUs), 0L, this.ceilingTimePosition,
                this.floorBytePosition, this.ceilingBytePosition, this.approxBytesPerFrame);
        MediaPosition point = new MediaPosition(timeUs, position);
        return new ItemPair(point, point);
    }
}
