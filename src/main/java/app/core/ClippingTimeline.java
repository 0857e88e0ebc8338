// The timeline of a ClippingSource: the wrapped timeline's one window cut to the range from startUs
// to endUs (window time; endUs Long.MIN_VALUE for no end).
package app.core;

public final class ClippingTimeline extends Timeline2 {
    public final long startUs;
    public final long endUs;
    /** The clipped window's duration, or -9223372036854775807 when not known. */
    public final long durationUs;

    public ClippingTimeline(Timeline timeline, long startUs, long endUs) throws PlaybackException {
        super(timeline);
        if (timeline.getPeriodCount() != 1) {
            throw new PlaybackException(0);
        }
        Window window = timeline.getWindow(0, new Window());
        startUs = Math.max(0L, startUs);
        long resolvedEndUs = endUs == Long.MIN_VALUE ? window.durationUs : Math.max(0L, endUs);
        if (window.durationUs != -9223372036854775807L) {
            if (resolvedEndUs > window.durationUs) {
                resolvedEndUs = window.durationUs;
            }
            if (startUs > resolvedEndUs) {
                throw new PlaybackException(2);
            }
        }
        this.startUs = startUs;
        this.endUs = resolvedEndUs;
        this.durationUs = resolvedEndUs == -9223372036854775807L ? -9223372036854775807L : resolvedEndUs - startUs;
    }

    @Override
    public final Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) {
        this.timeline.getWindow(0, window, 0L);
        window.offsetUs += this.startUs;
        window.durationUs = this.durationUs;
        return window;
    }

    @Override
    public final Period2 getPeriod(int periodIndex, Period2 period, boolean setIds) {
        this.timeline.getPeriod(0, period, setIds);
        long positionInWindowUs = period.positionInWindowUs;
        // The period ends where the clip ends, counted from the start of the period.
        period.durationUs = this.endUs == -9223372036854775807L ? -9223372036854775807L : this.endUs - positionInWindowUs;
        return period;
    }
}
