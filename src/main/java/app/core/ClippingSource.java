/*
 * Wraps a MediaSource and clips its first window to bounds taken from a PlaybackPosition. Each
 * timeline from the wrapped source goes through updateWindow. That method works out absolute start
 * and end times, hands them to the ClippingMediaPeriods created so far and publishes a
 * ClippingTimeline. If that timeline cannot be built, the error is stored and passed to every
 * period, and later timeline changes are ignored until releaseSource clears it.
 */
package app.core;

import java.util.ArrayList;

public final class ClippingSource extends ForwardingSource {

    public final PlaybackPosition clippingConfig;
    public final ArrayList<ClippingMediaPeriod> clips;
    public final Window window;
    /**
     * Last clipped timeline built; its wrapped timeline is reused when the last period is
     * released.
     */
    public ClippingTimeline currentPeriod;

    public PlaybackException pendingError;
    /**
     * Absolute clip bounds in window time; endUs is Long.MIN_VALUE when there is no end.
     */
    public long startUs;
    public long endUs;

    public ClippingSource(MediaCodecFactory f) {
        super((View2) f.callbackThreadSupplier);

        Timestamp timestamp = (Timestamp) f.threadSupplier;

        this.clippingConfig = new PlaybackPosition(timestamp);
        this.clips = new ArrayList<>();
        this.window = new Window();
    }

    @Override
    public final void releaseSourceInternal() {
        super.releaseSourceInternal();
        pendingError = null;
        currentPeriod = null;
    }

    @Override
    public final void setMediaItem(PlaybackConfig config) {
        source.setMediaItem(config);

    }

    @Override
    public final void maybeThrowSourceInfoRefreshError() {
        try {
            PlaybackException pendingError = this.pendingError;
            if (pendingError != null) {
                // A stored clipping error takes priority over errors from the wrapped source.
                throw pendingError;
            }
            super.maybeThrowSourceInfoRefreshError();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void onTimelineChanged(Timeline timeline) {
        if (pendingError != null) {
            // The clipping properties are invalid. Keep the error.
            return;
        }
        updateWindow(timeline);
    }

    @Override
    public final MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        MediaPeriod mediaPeriod = source.createPeriod(id, allocator, startPositionUs);
        ClippingMediaPeriod clippingPeriod =
                new ClippingMediaPeriod(
                        mediaPeriod, true, startUs, endUs, 0);
        // Periods are tracked so updateWindow can update their bounds or pass them an error.
        clips.add(clippingPeriod);

        return clippingPeriod;
    }

    @Override
    public final void releasePeriod(MediaPeriod mediaPeriod) {
        // The period must have been created by this source; removing an unknown one fails the
        // state check.
        StringUtils2.checkState(clips.remove(mediaPeriod));
        source.releasePeriod(((ClippingMediaPeriod) mediaPeriod).mediaPeriod);
        // The clipped timeline may change after removing a period.
        if (clips.isEmpty()) {
            updateWindow(currentPeriod.timeline);
        }
    }

    public final void updateWindow(Timeline timeline) {
        timeline.getWindow(0, window);
        long windowOffsetUs = window.offsetUs;
        long periodStartUs;
        long periodEndUs = Long.MIN_VALUE;

        if (clips.isEmpty() || currentPeriod == null) {
            // No clipped timeline yet or no periods: take the bounds from the clipping config.
            long positionUs = clippingConfig.positionUs;
            this.startUs = windowOffsetUs;
            if (positionUs != Long.MIN_VALUE) {
                // For a window offset of 1,000,000 and a position of 5,000,000 this gives startUs
                // 1,000,000 and endUs 6,000,000, while the clipped timeline gets 0 and 5,000,000.
                periodEndUs = windowOffsetUs + positionUs;
            }
            this.endUs = periodEndUs;
            int count = clips.size();
            for (int i = 0; i < count; i++) {
                ClippingMediaPeriod clippingPeriod = clips.get(i);
                clippingPeriod.startUs = this.startUs;
                clippingPeriod.endUs = this.endUs;
            }
            periodStartUs = 0L;
            periodEndUs = positionUs;
        } else {
            // The clipping values for this source have previously been set.
            periodStartUs = this.startUs - windowOffsetUs;
            // Stored absolute bounds are turned back into times relative to the new window's
            // offset.
            if (this.endUs != Long.MIN_VALUE) {
                periodEndUs = this.endUs - windowOffsetUs;
            }
        }
        ClippingTimeline clippingTimeline;
        try {
            clippingTimeline = currentPeriod = new ClippingTimeline(timeline, periodStartUs, periodEndUs);
        } catch (PlaybackException e) {
            // The error is kept and nothing is published, so onTimelineChanged ignores further
            // timelines.
            pendingError = e;
            for (int i = 0; i < clips.size(); i++) {
                ClippingMediaPeriod clippingPeriod = clips.get(i);
                clippingPeriod.pendingException = pendingError;
            }
            return;
        }
        updateTimeline(clippingTimeline);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked exceptions pass without a
        // throws clause. Callers write throw sneakyThrow(e) so the compiler sees the path end.
        throw (T) thrown;
    }
}
