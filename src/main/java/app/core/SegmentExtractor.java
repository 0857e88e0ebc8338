/*
 * Runs a narrowing seek search: startSegment builds a SeekTimeEstimator for a time from the shared
 * SearchSeekMap, then readSegment is called repeatedly. Each call peeks to the current byte
 * estimate, lets the PositionSeeker classify what it finds and tightens the bounds. It returns 0 when
 * the input already sits at the chosen position, or 1 after writing the position to seek to into
 * the Timestamp. startSegment must run first; a finished search clears currentSegment and calls
 * writePadding.
 */
package app.core;

public final class SegmentExtractor {
    public SeekTimeEstimator currentSegment;
    public final PositionSeeker segmentSource;
    public final int maxChunkSize;
    public final SearchSeekMap index;

    public SegmentExtractor(LongTransform transform, PositionSeeker source, long durationUs, long ceilingTimePosition, long floorBytePosition, long ceilingBytePosition, long approxBytesPerFrame, int maxChunkSize) {
        this.segmentSource = source;
        this.maxChunkSize = maxChunkSize;
        this.index = new SearchSeekMap(transform, durationUs, ceilingTimePosition, floorBytePosition, ceilingBytePosition, approxBytesPerFrame);
    }

    /**
     * Returns 0 and leaves timestamp untouched when the input is already at position; otherwise
     * stores position in timestamp.value and returns 1 so the caller repositions and calls again.
     */
    public static int resolvePosition(StreamInput input, long position, Timestamp timestamp) {
        if (position == input.getPosition()) {
            return 0;
        }
        timestamp.value = position;
        return 1;
    }

    public final int readSegment(StreamInput input, Timestamp timestamp) throws java.io.IOException {
        PositionSeeker source;
        long estimate;
        while (true) {
            SeekTimeEstimator segmentEstimator = this.currentSegment;
            long upperBound = segmentEstimator.floorBytePosition;
            long targetPosition = segmentEstimator.ceilingBytePosition;
            estimate = segmentEstimator.nextSearchBytePosition;
            // Once targetPosition minus upperBound is at most maxChunkSize the search settles on
            // upperBound; e.g. 5000 and 1000 with maxChunkSize 4096 leaves 4000, which ends here.
            if (targetPosition - upperBound <= this.maxChunkSize) {
                this.currentSegment = null;
                this.segmentSource.writePadding();
                return resolvePosition(input, upperBound, timestamp);
            }
            // A negative distance means the estimate lies behind the read position, which peeking
            // cannot reach, so it also becomes a seek.
            long position = estimate - input.getPosition();
            // Only skip forward within 256 KiB; otherwise request a seek
            if (position < 0 || position > 262144) {
                return resolvePosition(input, estimate, timestamp);
            }

            input.skipFully((int) position);
            source = this.segmentSource;
            SeekResult read = source.seekPosition(input, segmentEstimator.targetTimePosition);
            long resultPosition = read.timeUs;
            long resultEndPosition = read.position;

            // -3 ends the search at the current estimate; -2 and -1 each replace one side of the
            // window and recompute the estimate from the narrowed bounds; 0 ends at the source's
            // end position; any other code throws.
            if (read.type == -3) {
                break;
            } else {
                if (read.type != -2) {
                    if (read.type != -1) {
                        if (read.type == 0) {
                            // Skips to the end position only when it lies ahead within the same
                            // 256 KiB limit; otherwise resolvePosition below asks for a seek.
                            long endDistance = resultEndPosition - input.getPosition();
                            if (endDistance >= 0 && endDistance <= 262144) {
                                input.skipFully((int) endDistance);
                            }
                            this.currentSegment = null;
                            this.segmentSource.writePadding();
                            return resolvePosition(input, resultEndPosition, timestamp);
                        } else {
                            ProcessorFactory.throwIllegalState("Invalid case");
                            return 0;
                        }
                    } else {
                        segmentEstimator.ceilingTimePosition = resultPosition;
                        segmentEstimator.ceilingBytePosition = resultEndPosition;
                        segmentEstimator.nextSearchBytePosition = SeekTimeEstimator.estimatePosition(segmentEstimator.targetTimePosition, segmentEstimator.floorTimePosition, resultPosition, segmentEstimator.floorBytePosition, resultEndPosition, segmentEstimator.approxBytesPerFrame);
                    }
                } else {
                    segmentEstimator.floorTimePosition = resultPosition;
                    segmentEstimator.floorBytePosition = resultEndPosition;
                    segmentEstimator.nextSearchBytePosition = SeekTimeEstimator.estimatePosition(segmentEstimator.targetTimePosition, segmentEstimator.floorTimePosition, segmentEstimator.ceilingTimePosition, resultEndPosition, segmentEstimator.ceilingBytePosition, segmentEstimator.approxBytesPerFrame);

                }
            }
        }
        this.currentSegment = null;
        this.segmentSource.writePadding();
        return resolvePosition(input, estimate, timestamp);
    }

    public final void startSegment(long startTime) {
        SeekTimeEstimator segmentEstimator = this.currentSegment;
        // The same start time keeps the current estimator and its narrowed bounds rather than
        // restarting the search.
        if (segmentEstimator != null && segmentEstimator.seekTimeUs == startTime) {
            return;
        }
        SearchSeekMap segmentIndex = this.index;
        this.currentSegment = new SeekTimeEstimator(startTime, segmentIndex.transform.transform(startTime), segmentIndex.ceilingTimePosition, segmentIndex.floorBytePosition, segmentIndex.ceilingBytePosition, segmentIndex.approxBytesPerFrame);
    }

    /**
     * Reads four bytes from offset as a big-endian int, e.g. 00 00 01 02 gives 258; offset + 3
     * must lie inside the array.
     */
    public static int readBigEndianInt(byte[] bytes, int offset) {
        return (bytes[offset] & 255) << 24 | (bytes[offset + 1] & 255) << 16 | (bytes[offset + 2] & 255) << 8 | (bytes[offset + 3] & 255);
    }
}
