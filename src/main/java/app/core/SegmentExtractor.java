/*
 * Runs a narrowing seek search: startSegment builds a SeekTimeEstimator for a time from the shared
 * SegmentIndex, then readSegment is called repeatedly. Each call peeks to the current byte
 * estimate, lets SegmentSource classify what it finds and tightens the bounds. It returns 0 when
 * the input already sits at the chosen position, or 1 after writing the position to seek to into
 * the Timestamp. startSegment must run first; a finished search clears currentSegment and calls
 * finishSegment.
 */
package app.core;

public final class SegmentExtractor {
    public SeekTimeEstimator currentSegment;
    public final SegmentSource segmentSource;
    public final int maxChunkSize;
    public final SegmentIndex index;

    public SegmentExtractor(LongTransform transform, SegmentSource source, long totalUs, long durationUs, long stepCount, long lowerBound, long upperBound, int maxChunkSize) {
        this.segmentSource = source;
        this.maxChunkSize = maxChunkSize;
        this.index = new SegmentIndex(transform, totalUs, durationUs, stepCount, lowerBound, upperBound);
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

    public final int readSegment(StreamInput input, Timestamp timestamp) {
        SegmentSource source;
        long estimate;
        while (true) {
            SeekTimeEstimator segmentEstimator = this.currentSegment;
            long upperBound = segmentEstimator.upperBound;
            long targetPosition = segmentEstimator.targetPosition;
            estimate = segmentEstimator.estimate;
            // Once targetPosition minus upperBound is at most maxChunkSize the search settles on
            // upperBound; e.g. 5000 and 1000 with maxChunkSize 4096 leaves 4000, which ends here.
            if (targetPosition - upperBound <= this.maxChunkSize) {
                this.currentSegment = null;
                this.segmentSource.finishSegment();
                return resolvePosition(input, upperBound, timestamp);
            }
            // A negative distance means the estimate lies behind the read position, which peeking
            // cannot reach, so it also becomes a seek.
            long position = estimate - input.getPosition();
            // Only skip forward within 256 KiB; otherwise request a seek
            if (position < 0 || position > 262144) {
                return resolvePosition(input, estimate, timestamp);
            }

            input.advancePeekPosition((int) position);
            input.resetPeekPosition();
            source = this.segmentSource;
            SegmentReadResult read = source.read(input, segmentEstimator.endTimeUs);
            long resultPosition = read.position;
            long resultEndPosition = read.endPosition;

            // -3 ends the search at the current estimate; -2 and -1 each replace one side of the
            // window and recompute the estimate from the narrowed bounds; 0 ends at the source's
            // end position; any other code throws.
            if (read.resultCode == -3) {
                break;
            } else {
                if (read.resultCode != -2) {
                    if (read.resultCode != -1) {
                        if (read.resultCode == 0) {
                            // Peeks to the end position only when it lies ahead within the same
                            // 256 KiB limit; otherwise resolvePosition below asks for a seek.
                            long endDistance = resultEndPosition - input.getPosition();
                            if (endDistance >= 0 && endDistance <= 262144) {
                                input.advancePeekPosition((int) endDistance);
                            }
                            this.currentSegment = null;
                            this.segmentSource.finishSegment();
                            return resolvePosition(input, resultEndPosition, timestamp);
                        } else {
                            ProcessorFactory.throwIllegalState("Invalid case");
                            return 0;
                        }
                    } else {
                        segmentEstimator.lowerBound = resultPosition;
                        segmentEstimator.targetPosition = resultEndPosition;
                        segmentEstimator.estimate = SeekTimeEstimator.estimatePosition(segmentEstimator.endTimeUs, segmentEstimator.stepCount, resultPosition, segmentEstimator.upperBound, resultEndPosition, segmentEstimator.durationUs);
                    }
                } else {
                    segmentEstimator.stepCount = resultPosition;
                    segmentEstimator.upperBound = resultEndPosition;
                    segmentEstimator.estimate = SeekTimeEstimator.estimatePosition(segmentEstimator.endTimeUs, segmentEstimator.stepCount, segmentEstimator.lowerBound, resultEndPosition, segmentEstimator.targetPosition, segmentEstimator.durationUs);

                }
            }
        }
        this.currentSegment = null;
        this.segmentSource.finishSegment();
        return resolvePosition(input, estimate, timestamp);
    }

    public final void startSegment(long startTime) {
        SeekTimeEstimator segmentEstimator = this.currentSegment;
        // The same start time keeps the current estimator and its narrowed bounds rather than
        // restarting the search.
        if (segmentEstimator != null && segmentEstimator.startTimeUs == startTime) {
            return;
        }
        SegmentIndex segmentIndex = this.index;
        this.currentSegment = new SeekTimeEstimator(startTime, segmentIndex.transform.transform(startTime), segmentIndex.durationUs, segmentIndex.stepCount, segmentIndex.lowerBound, segmentIndex.upperBound);
    }

    /**
     * Reads four bytes from offset as a big-endian int, e.g. 00 00 01 02 gives 258; offset + 3
     * must lie inside the array.
     */
    public static int readBigEndianInt(byte[] bytes, int offset) {
        return (bytes[offset] & 255) << 24 | (bytes[offset + 1] & 255) << 16 | (bytes[offset + 2] & 255) << 8 | (bytes[offset + 3] & 255);
    }
}
