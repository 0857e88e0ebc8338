/*
 * Seeks an Ogg FLAC stream through its seek table: the seek map gives the position of the last seek
 * point at or before a time (counted from the first frame's page), and after the input is moved
 * there read reports that point's sample as the granule the reading goes on from.
 */
package app.core;

public final class FlacOggSeeker implements SeekableReader {
    public final FrameHeader streamInfo;
    /** Where the first audio page starts, or -1 until the headers end. */
    public long firstFrameOffset = -1L;
    /** The granule a started seek lands on, or -1. */
    public long pendingSeekGranule = -1L;

    public FlacOggSeeker(FrameHeader streamInfo) {
        this.streamInfo = streamInfo;
    }

    @Override
    public long read(StreamInput input) {
        if (this.pendingSeekGranule >= 0) {
            long granule = this.pendingSeekGranule;
            this.pendingSeekGranule = -1L;
            return -(granule + 2);
        }
        return -1L;
    }

    @Override
    public void startSeek(long targetGranule) {
        long[] samples = this.streamInfo.seekSamples;
        this.pendingSeekGranule = samples[pointIndex(targetGranule)];
    }

    /** The last seek point at or before granule (0 when all are after it). */
    public int pointIndex(long granule) {
        long[] samples = this.streamInfo.seekSamples;
        int index = 0;
        while (index + 1 < samples.length && samples[index + 1] <= granule) {
            index++;
        }
        return index;
    }

    @Override
    public PlaybackSource getSeekMap() {
        StringUtils2.checkState(this.firstFrameOffset != -1L && this.streamInfo.seekSamples.length > 0);
        return new PlaybackSource() {
            @Override
            public long getDurationUs() {
                return FlacOggSeeker.this.streamInfo.durationUs();
            }

            @Override
            public boolean isPlaying() {
                return true;
            }

            @Override
            public ItemPair open(long timeUs) {
                FrameHeader info = FlacOggSeeker.this.streamInfo;
                int index = pointIndex(timeUs * info.sampleRate / 1000000L);
                MediaPosition point = new MediaPosition(info.seekSamples[index] * 1000000L / info.sampleRate,
                        FlacOggSeeker.this.firstFrameOffset + info.seekOffsets[index]);
                return new ItemPair(point, point);
            }
        };
    }
}
