/*
 * The frames a video sink holds, by presentation time (window), with the size and stream-offset
 * changes that take effect at given times. process releases, drops or keeps the frames in order,
 * as the ActivityHolder decides, until one has to wait.
 */
package app.core;

public final class FrameProcessor {
    public final SinkHolder sink;
    public final ActivityHolder holder;
    public final FrameController frameController;
    public final FrameRateEstimator estimator;
    public final FrameWindow window = new FrameWindow();
    /**
     * Frame sizes queued by the presentation time from which they apply.
     */
    public final TimestampQueue<Scale> inputTimes = new TimestampQueue<>();
    /**
     * Stream offsets queued by the presentation time from which they apply.
     */
    public final TimestampQueue<Long> offsets = new TimestampQueue<>();
    public long lastInputUs = -9223372036854775807L;
    public long lastRenderedUs = -9223372036854775807L;
    public long endTimeUs = -9223372036854775807L;
    public long streamOffset;
    public Scale reportedSize = Scale.DEFAULT;

    public FrameProcessor(SinkHolder sink, ActivityHolder holder, FrameController frameController, FrameRateEstimator estimator) {
        this.sink = sink;
        this.holder = holder;
        this.frameController = frameController;
        this.estimator = estimator;
    }

    public final void process(long positionUs, long elapsedRealtimeUs) throws Message2 {
        // Frames are handled oldest first. The loop stops at the first frame the holder says must
        // wait, so no later frame is released ahead of it.
        while (this.window.size > 0) {
            long presentationTimeUs = this.window.peek();
            // Any offset queued at or before this frame's time becomes the current stream offset
            // before the release decision is made.
            Long offset = this.offsets.pollFloor(presentationTimeUs);
            if (offset != null) {
                this.streamOffset = offset;
            }
            int action = this.holder.getFrameReleaseAction(presentationTimeUs, positionUs, elapsedRealtimeUs);
            // The frame stays at the head of the window, so the next process call asks about the
            // same frame again.
            if (action == ActivityHolder.TRY_AGAIN_LATER) {
                return;
            }
            this.window.remove();
            // lastRenderedUs moves on for dropped frames as well as rendered ones.
            this.lastRenderedUs = presentationTimeUs;
            if (action == ActivityHolder.DROP) {
                this.frameController.dropFrame();
                continue;
            }
            Scale size = this.inputTimes.pollFloor(presentationTimeUs);
            // The sink's stream clock is told about a size only when it differs from the last size
            // reported.
            if (size != null && !size.equals(this.reportedSize)) {
                this.reportedSize = size;
                this.sink.owner.streamClock.apply(size);
            }
            boolean firstFrame = this.holder.mode != 3;
            // RELEASE_AT uses the release time the holder computed; any other action releases the
            // frame now.
            long releaseTimeNs = action == ActivityHolder.RELEASE_AT ? this.holder.releaseTimeNs : System.nanoTime();
            this.frameController.renderFrame(releaseTimeNs, presentationTimeUs, firstFrame);
            this.holder.onFrameReleased();
            // The estimator takes nanoseconds, e.g. a frame at 33366 µs is added as 33366000.
            this.estimator.addSample(presentationTimeUs * 1000);
        }
    }
}
