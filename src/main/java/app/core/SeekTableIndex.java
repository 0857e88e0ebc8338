/*
 * Maps between time and byte position through a percent table, interpolating linearly within each
 * one-percent interval. open turns a time into a seek position clamped inside the data, and
 * getPositionAt turns a byte position back into a time. Both use 256 as the end value after the
 * last table entry. The getters return the stored fields unchanged.
 */
package app.core;

/**
 * Seeker backed by an optional table of 100 entries, one per percent of the duration, each
 * holding a byte offset scaled to 0..256 of the data size. Without a table only the start of
 * the data is returned.
 */
public final class SeekTableIndex implements TimeSource {

    /**
     * Position of the end of the data, or -1 when the data size is unknown.
     */
    public final long endPosition;

    /**
     * Computed from the bytes after the header and from the duration; getTrackCount returns it.
     */
    public final int bitrate;

    public final int headerSize;

    public final long[] seekTable;
    public final long startPosition;
    public final long dataSize;

    public final long durationUs;

    /**
     * @param startPosition Byte position where the data starts.
     * @param headerSize Number of bytes before the first seekable position.
     * @param durationUs Duration of the stream in microseconds.
     * @param dataSize Size of the data in bytes, or -1 if unknown.
     * @param seekTable The seek table, or {@code null} when not available.
     */
    public SeekTableIndex(
            long startPosition, int headerSize, long durationUs, long dataSize, long[] seekTable) {
        this.startPosition = startPosition;
        this.headerSize = headerSize;
        this.durationUs = durationUs;
        this.bitrate =
                CloseableUtils.computeBitrate(
                        dataSize - headerSize,
                        durationUs);
        this.dataSize = dataSize;
        this.seekTable = seekTable;
        this.endPosition = (dataSize != -1L) ? (startPosition + dataSize) : -1L;
    }

    /** Returns {@code true} if a seek table is available. */
    @Override
    public boolean isPlaying() {
        return seekTable != null;
    }

    @Override
    public long getDataEndPosition() {
        return endPosition;
    }

    @Override
    public int getTrackCount() {
        return bitrate;
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    @Override
    public long getPositionAt(long timeUs) {
        // The argument is a byte position, made relative to startPosition. Anything inside the
        // header, and any call without a table, maps to time 0.
        timeUs -= startPosition;
        if (!isPlaying() || timeUs <= headerSize) {
            return 0;
        }
        long[] objectArray = this.seekTable;
        objectArray.getClass();
        // Scales the offset to the table's 0..256 range and takes the last entry not above it.
        // Example: durationUs 10,000,000, dataSize 1000 and offset 500 give 128; with entries 120
        // at index 49 and 130 at index 50, the index is 49.
        double lookupValue = ((double) timeUs * 256.0) / dataSize;
        int tableIndex = Util.binarySearchFloor(objectArray, (long) ((double) lookupValue), true);
        long intervalStartUs = (tableIndex * durationUs) / 100;
        long intervalStartByte = objectArray[tableIndex];
        long intervalDurationUs = (((tableIndex + 1) * durationUs) / 100) - intervalStartUs;
        long localIntervalDeltaValue =
                (tableIndex == 99)
                        ? 256
                        : objectArray[tableIndex + 1];
        long intervalSizeBytes = localIntervalDeltaValue - intervalStartByte;
        // Fraction across the interval: (128 - 120) / 10 = 0.8, so the result is 4,900,000 + 0.8 ×
        // 100,000 = 4,980,000. Equal neighbouring entries give a fraction of 0 instead of dividing
        // by zero.
        double fraction = (double) (intervalSizeBytes == 0
                ? 0.0
                : (lookupValue - intervalStartByte) / intervalSizeBytes);
        return intervalStartUs + Math.round(fraction * intervalDurationUs);
    }

    @Override
    public ItemPair open(long timeUs) {
        // Without a seek table only the start position of the data is returned.
        if (!isPlaying()) {
            MediaPosition startPoint = new MediaPosition(0, startPosition + headerSize);
            return new ItemPair(startPoint, startPoint);
        }
        var clampedTimeUs = Util.constrainValue(timeUs, 0, durationUs);
        // Percent of the duration, using the same table. Example: 4,950,000 of 10,000,000 is 49.5,
        // so entries 120 and 130 give an offset of 125 out of 256.
        double tablePosition = (clampedTimeUs * 100.0) / durationUs;
        double offsetPercent;
        if (tablePosition <= 0.0) {
            offsetPercent = 0.0;
        } else if (tablePosition >= 100.0) {
            offsetPercent = 256.0;
        } else {
            int floorTablePosition = (int) tablePosition;
            long[] mainOffsetArray = this.seekTable;
            mainOffsetArray.getClass();
            double baseOffset = mainOffsetArray[floorTablePosition];
            double nextOffset =
                    (floorTablePosition == 99)
                            ? 256.0
                            : mainOffsetArray[floorTablePosition + 1];
            offsetPercent = baseOffset + (tablePosition - floorTablePosition) * (nextOffset - baseOffset);
        }
        double normalizedOffset = offsetPercent / 256.0;
        long byteOffset = dataSize;
        // 125 / 256 of 1000 bytes rounds to 488. Clamping to [headerSize, dataSize - 1] keeps the
        // seek out of the header and before the last byte.
        long scaledByteOffset = Math.round(normalizedOffset * byteOffset);
        var localHeaderSize = (long) headerSize;
        var timelineDuration = (long) (byteOffset - 1);
        var seekPositionOffset = Util.constrainValue(scaledByteOffset, localHeaderSize, timelineDuration);
        var seekPoint = new MediaPosition(clampedTimeUs, startPosition + seekPositionOffset);
        var result = new ItemPair(seekPoint, seekPoint);
        return result;
    }
}
