/*
 * Seek map for constant-bitrate data after a header of dataStart bytes. It converts bytes to
 * microseconds as bytes × 8,000,000 / bitrate and snaps seek targets to chunkSize boundaries. An
 * unknown content length is -1, and an unset time is -9223372036854775807. open chooses between an
 * end-of-stream seek, a seek to the data start, or one or two chunk-aligned points around the
 * requested time.
 */
package app.core;

public final class ChunkedSeekMap implements TimeSource, Timed {

    public final long contentLength;
    public final long dataStart;
    public final long dataLength;
    public final int chunkSize;
    public final int bitrate;
    public final boolean hasIndex;
    public final boolean live;
    public final long durationUs;
    public final long timeUs;
    public final long lastPosition;

    public ChunkedSeekMap(
            long contentLength,
            long dataStart,
            int bitrate,
            int chunkSize,
            boolean hasIndex,
            boolean live,
            long timeUs) {

        this.contentLength = contentLength;
        this.dataStart = dataStart;
        // A chunk size of -1 becomes 1, so seek positions snap to single bytes.
        this.chunkSize = chunkSize == -1 ? 1 : chunkSize;
        this.bitrate = bitrate;
        this.hasIndex = hasIndex;
        this.live = live;

        if (contentLength == -1L) {
            this.dataLength = -1L;
            // Unknown length leaves the duration unset, using the same marker that open and
            // getDurationUs test.
            this.durationUs = -9223372036854775807L;
        } else {
            this.dataLength = contentLength - dataStart;
            long lengthWithoutIcy = Math.max(0L, this.dataLength);
            // For example, 1,000,000 data bytes at bitrate 128,000 gives 1e6 × 8e6 / 128,000 =
            // 62,500,000 µs.
            this.durationUs = lengthWithoutIcy * 8000000L / (long) bitrate;
        }

        this.timeUs = timeUs;
        this.lastPosition = contentLength == -1L ? -1L : contentLength;
    }

    @Override
    public long getDataEndPosition() {
        return this.lastPosition;
    }

    @Override
    public boolean isLive() {
        return this.live;
    }

    @Override
    public boolean isPlaying() {
        // Seeking is supported when the length is known or an index exists.
        return this.dataLength != -1L || this.hasIndex;
    }

    @Override
    public long getPositionAt(long timeUs) {
        long lengthWithoutIcy = Math.max(0L, timeUs - this.dataStart);
        // The argument is treated as a byte position, and offsets before dataStart give 0. With
        // dataStart 100, bitrate 128,000 and argument 16,100, the result is 16,000 × 8e6 / 128,000
        // = 1,000,000 µs.
        return lengthWithoutIcy * 8000000L / (long) this.bitrate;
    }

    @Override
    public ItemPair open(long timeUs) {
        long currentTimeUs = this.timeUs;
        // At or past the stored time with a known length, the seek goes to the last chunk:
        // position max(dataStart, contentLength − chunkSize). footerLength reduces to chunkSize,
        // so the reported time is one chunk's duration earlier, floored at 0.
        if (currentTimeUs != -9223372036854775807L && timeUs >= currentTimeUs) {
            long currentLastPosition = this.lastPosition;
            if (currentLastPosition != -1L) {
                long headerLength = (long) this.chunkSize;
                long position = Math.max(this.dataStart, currentLastPosition - headerLength);
                long footerLength = Math.max(0L, this.dataStart + headerLength - this.dataStart);
                long duration = footerLength * 8000000L / (long) this.bitrate;
                long adjustedTime = Math.max(0L, currentTimeUs - duration);
                MediaPosition seekPoint = new MediaPosition(adjustedTime, position);
                return new ItemPair(seekPoint, seekPoint);
            }
        }

        long dataLength = this.dataLength;
        // With unknown length and no index, every seek goes to the start of the data at time 0.
        if (dataLength == -1L && !this.hasIndex) {
            MediaPosition seekPoint = new MediaPosition(0L, this.dataStart);
            return new ItemPair(seekPoint, seekPoint);
        }

        // For example, bitrate 128,000, time 2,500,000 µs and chunk 1000 give 128,000 × 2.5e6 /
        // 8e6 = 40,000 bytes. That is already a multiple of 1000, so it stays 40,000.
        long seekWindow = ((long) this.bitrate * timeUs / 8000000L / (long) this.chunkSize)
                * (long) this.chunkSize;
        if (dataLength != -1L) {
            // Keeps the window inside the last full chunk; a negative result is raised to 0 on the
            // next line.
            seekWindow = Math.min(seekWindow, dataLength - (long) this.chunkSize);
        }

        seekWindow = this.dataStart + Math.max(seekWindow, 0L);
        long currentPosUs = Math.max(0L, seekWindow - this.dataStart) * 8000000L / (long) this.bitrate;
        MediaPosition firstPoint = new MediaPosition(currentPosUs, seekWindow);

        // When the snapped point lies before the requested time and the next chunk starts before
        // contentLength, both surrounding points are returned. Otherwise a single point is used.
        if (dataLength != -1L && currentPosUs < timeUs) {
            long nextWindow = seekWindow + (long) this.chunkSize;
            if (nextWindow < this.contentLength) {
                long nextPosUs = Math.max(0L, nextWindow - this.dataStart) * 8000000L / (long) this.bitrate;
                MediaPosition secondPoint = new MediaPosition(nextPosUs, nextWindow);
                return new ItemPair(firstPoint, secondPoint);
            }
        }

        return new ItemPair(firstPoint, firstPoint);
    }

    @Override
    public int getTrackCount() {
        return this.bitrate;
    }

    @Override
    public long getDurationUs() {
        // Prefers the stored time and falls back to the computed duration when that time is unset.
        return this.timeUs != -9223372036854775807L ? this.timeUs : this.durationUs;
    }
}
