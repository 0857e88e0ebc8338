/*
 * Wraps a child sample stream for a clipping media period. It hides all data while the period
 * still has a pending initial discontinuity, and it drops padding at clipped ends when a format is
 * read. It turns the first sample at or past the clip end into an end-of-stream buffer. After
 * that, sentEndOfStream makes every later read return that end again.
 */
package app.core;

public final class GapSampleStream implements SampleStream {

    public final ClippingMediaPeriod mediaPeriod;

    public final SampleStream childStream;

    public final boolean overrideFlags;

    public boolean sentEndOfStream;

    public GapSampleStream(ClippingMediaPeriod clippingMediaPeriod, SampleStream sampleStream, boolean overrideFlags) {
        this.mediaPeriod = clippingMediaPeriod;
        this.childStream = sampleStream;
        this.overrideFlags = overrideFlags;
    }

    @Override
    public final void maybeThrowError() {
        this.childStream.maybeThrowError();
    }

    @Override
    public final boolean isReady() {
        // Reports not ready until the period's initial discontinuity has been handled, whatever
        // the child says.
        return !this.mediaPeriod.isPendingInitialDiscontinuity() && this.childStream.isReady();
    }

    @Override
    public final int skipData(long positionUs) {
        if (this.mediaPeriod.isPendingInitialDiscontinuity()) {
            return -3;
        }
        return this.childStream.skipData(positionUs);
    }

    @Override
    public final int readData(ContextWrapper2 formatHolder, DecoderInputBuffer buffer, int readFlags) {
        ClippingMediaPeriod clippingMediaPeriod = this.mediaPeriod;
        if (clippingMediaPeriod.isPendingInitialDiscontinuity()) {
            return -3;
        }
        // After the end was sent, reads repeat the end flag without touching the child.
        if (this.sentEndOfStream) {
            buffer.flags = 4;
            return -4;
        }
        // Taken before the child read; the end check below uses this earlier value.
        long bufferedPositionUs = clippingMediaPeriod.getBufferedPositionUs();
        int result = this.childStream.readData(formatHolder, buffer, readFlags);
        // The first read that yields anything clears the pending discontinuity marker.
        if (clippingMediaPeriod.pendingStartUs != -9223372036854775807L && result != -3) {
            clippingMediaPeriod.pendingStartUs = -9223372036854775807L;
        }
        if (result == -5) {
            long startUs = clippingMediaPeriod.startUs;
            long endUs = clippingMediaPeriod.endUs;
            Format format = (Format) formatHolder.format;
            int endPadding = format.encoderPadding;
            int startPadding = format.encoderDelay;
            // Padding only applies at the ends that are not clipped away
            if (startPadding != 0 || endPadding != 0) {
                // Example: startUs 5000 with endUs Long.MIN_VALUE keeps only endPadding, because
                // the start was clipped and the end was not.
                int newStartPadding = startUs != 0L ? 0 : startPadding;
                int newEndPadding = endUs != Long.MIN_VALUE ? 0 : endPadding;
                WeatherConfig builder = format.toBuilder();
                builder.encoderDelay = newStartPadding;
                builder.encoderPadding = newEndPadding;
                formatHolder.format = new Format(builder);
            }
            return -5;
        }
        long endUs = clippingMediaPeriod.endUs;
        // Long.MIN_VALUE endUs means no end clip. Otherwise the stream ends on a sample at or past
        // endUs, or on an empty read when buffering had already finished and no keys are awaited.
        if (endUs != Long.MIN_VALUE && ((result == -4 && buffer.timeUs >= endUs) || (result == -3 && bufferedPositionUs == Long.MIN_VALUE && !buffer.waitingForKeys))) {
            buffer.clear2();
            buffer.flags = 4;
            this.sentEndOfStream = true;
            return -4;
        }
        return result;
    }

    @Override
    public final int getStreamOffset() {
        int streamOffset = this.childStream.getStreamOffset();
        if (this.mediaPeriod.endUs != Long.MIN_VALUE) {
            streamOffset |= 1;
        }
        // Example: child returns 3 with an end clip; 3|1 is 3, clearing the bit with value 2 gives
        // 1, and adding 4 gives 5.
        return this.overrideFlags ? (streamOffset & (-3)) | 4 : streamOffset;
    }
}
