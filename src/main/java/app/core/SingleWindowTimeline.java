// A timeline of one window made of one period, as a source of one stream publishes it: the
// period's and the window's durations, where the window starts in the period and its default start
// position, whether it is seekable, dynamic or live, the manifest, the item and its live settings.
package app.core;

/**
 * Has exactly one window and one period, both at index 0. Any other index passed to getWindow,
 * getPeriod or getUidOfPeriod throws IndexOutOfBoundsException.
 */
public final class SingleWindowTimeline extends Timeline {
    /**
     * A single static object serves as the period id and uid for every instance. So
     * getIndexOfPeriod returns 0 for a uid taken from any SingleWindowTimeline, not only this one.
     */
    private static final Object UID = new Object();

    public final long presentationStartTimeMs;
    public final long windowStartTimeMs;
    public final long periodDurationUs;
    public final long windowDurationUs;
    /**
     * The window's start inside the period. getWindow stores it as the window offset, and
     * getPeriod stores its negation as the period's position in the window.
     */
    public final long windowPositionInPeriodUs;
    public final long windowDefaultStartPositionUs;
    public final boolean isSeekable;
    public final boolean isDynamic;
    public final boolean isLive;
    public final Object manifest;
    public final PlaybackConfig mediaItem;
    public final LiveConfiguration liveConfiguration;

    public SingleWindowTimeline(long presentationStartTimeMs, long windowStartTimeMs, long periodDurationUs, long windowDurationUs,
                                long windowPositionInPeriodUs, long windowDefaultStartPositionUs, boolean isSeekable, boolean isDynamic,
                                boolean isLive, Object manifest, PlaybackConfig mediaItem, LiveConfiguration liveConfiguration) {
        this.presentationStartTimeMs = presentationStartTimeMs;
        this.windowStartTimeMs = windowStartTimeMs;
        this.periodDurationUs = periodDurationUs;
        this.windowDurationUs = windowDurationUs;
        this.windowPositionInPeriodUs = windowPositionInPeriodUs;
        this.windowDefaultStartPositionUs = windowDefaultStartPositionUs;
        this.isSeekable = isSeekable;
        this.isDynamic = isDynamic;
        this.isLive = isLive;
        this.manifest = manifest;
        this.mediaItem = mediaItem;
        this.liveConfiguration = liveConfiguration;
    }

    @Override
    public final int getWindowCount() {
        return 1;
    }

    @Override
    public final Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) {
        if (windowIndex != 0) {
            throw new IndexOutOfBoundsException();
        }
        window.uid = Window.SINGLE_WINDOW_UID;
        window.firstPeriodIndex = 0;
        window.lastPeriodIndex = 0;
        window.durationUs = this.windowDurationUs;
        window.offsetUs = this.windowPositionInPeriodUs;
        window.placeholder = false;
        return window;
    }

    @Override
    public final int getPeriodCount() {
        return 1;
    }

    @Override
    public final Period2 getPeriod(int periodIndex, Period2 period, boolean setIds) {
        if (periodIndex != 0) {
            throw new IndexOutOfBoundsException();
        }
        // With setIds false both id and uid are null. A caller that needs a uid to pass to
        // getIndexOfPeriod must ask for ids.
        period.id = setIds ? UID : null;
        period.uid = setIds ? UID : null;
        period.windowIndex = 0;
        period.durationUs = this.periodDurationUs;
        // Example: a window starting 5,000,000 µs into the period gives positionInWindowUs
        // -5,000,000. The period starts 5 s before the window does.
        period.positionInWindowUs = -this.windowPositionInPeriodUs;
        period.placeholder = false;
        return period;
    }

    @Override
    public final int getIndexOfPeriod(Object uid) {
        // Compares by equals with the shared object, so null or any other object gives -1.
        return UID.equals(uid) ? 0 : -1;
    }

    @Override
    public final Object getUidOfPeriod(int periodIndex) {
        if (periodIndex != 0) {
            throw new IndexOutOfBoundsException();
        }
        return UID;
    }
}
