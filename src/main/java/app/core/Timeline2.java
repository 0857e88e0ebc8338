// A timeline that passes every call to the timeline it wraps.
package app.core;

/**
 * Forwards every call to the wrapped timeline, so a subclass only overrides the calls it needs to
 * change. The inherited final two-argument getWindow and isEmpty go through the forwarded
 * getWindow and getWindowCount. They therefore see the wrapped timeline's windows unless a
 * subclass replaces those calls.
 */
public abstract class Timeline2 extends Timeline {
    /**
     * Every forwarded call reads this on each call, so changes in the wrapped timeline's answers
     * show through.
     */
    public final Timeline timeline;

    public Timeline2(Timeline timeline) {
        this.timeline = timeline;
    }

    @Override
    public int getWindowCount() {
        return this.timeline.getWindowCount();
    }

    @Override
    public Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) {
        return this.timeline.getWindow(windowIndex, window, defaultPositionProjectionUs);
    }

    @Override
    public int getPeriodCount() {
        return this.timeline.getPeriodCount();
    }

    @Override
    public Period2 getPeriod(int periodIndex, Period2 period, boolean setIds) {
        return this.timeline.getPeriod(periodIndex, period, setIds);
    }

    @Override
    public int getIndexOfPeriod(Object uid) {
        return this.timeline.getIndexOfPeriod(uid);
    }

    @Override
    public Object getUidOfPeriod(int periodIndex) {
        return this.timeline.getUidOfPeriod(periodIndex);
    }

    /**
     * The play-order methods are forwarded too, not left to the base class's plain 0..count-1
     * order. This keeps any shuffle or repeat order the wrapped timeline defines.
     */
    @Override
    public int getFirstWindowIndex(boolean shuffleModeEnabled) {
        return this.timeline.getFirstWindowIndex(shuffleModeEnabled);
    }

    @Override
    public int getLastWindowIndex(boolean shuffleModeEnabled) {
        return this.timeline.getLastWindowIndex(shuffleModeEnabled);
    }

    @Override
    public int getNextWindowIndex(int windowIndex, int repeatMode, boolean shuffleModeEnabled) {
        return this.timeline.getNextWindowIndex(windowIndex, repeatMode, shuffleModeEnabled);
    }

    @Override
    public int getPreviousWindowIndex(int windowIndex, int repeatMode) {
        return this.timeline.getPreviousWindowIndex(windowIndex, repeatMode);
    }
}
