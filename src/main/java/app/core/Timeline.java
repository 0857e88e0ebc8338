// What a player can play: windows (the playlist items) made of periods (their pieces of media), with
// the order of windows for each repeat mode (0 off, 1 one, 2 all) and shuffle setting.
package app.core;

public abstract class Timeline {
    public static final Timeline EMPTY = new EmptyTimeline();

    public abstract int getWindowCount();

    /** Fills window with the values of the window at windowIndex. */
    public abstract Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs);

    public abstract int getPeriodCount();

    /** Fills period with the values of the period at periodIndex; with setIds its id and uid too. */
    public abstract Period2 getPeriod(int periodIndex, Period2 period, boolean setIds);

    /** The index of the period with uid, or -1. */
    public abstract int getIndexOfPeriod(Object uid);

    public abstract Object getUidOfPeriod(int periodIndex);

    public final Window getWindow(int windowIndex, Window window) {
        return getWindow(windowIndex, window, 0);
    }

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }

    /** The first window in play order, or -1 when there is none. */
    public int getFirstWindowIndex(boolean shuffleModeEnabled) {
        return isEmpty() ? -1 : 0;
    }

    /** The last window in play order, or -1 when there is none. */
    public int getLastWindowIndex(boolean shuffleModeEnabled) {
        return isEmpty() ? -1 : getWindowCount() - 1;
    }

    /** The window that plays after windowIndex, or -1 at the end (repeat mode 1 repeats the window, 2 the timeline). */
    public int getNextWindowIndex(int windowIndex, int repeatMode, boolean shuffleModeEnabled) {
        if (repeatMode == 1) {
            return windowIndex;
        }
        if (windowIndex == getLastWindowIndex(shuffleModeEnabled)) {
            return repeatMode == 2 ? getFirstWindowIndex(shuffleModeEnabled) : -1;
        }
        return windowIndex + 1;
    }

    /** The window that plays before windowIndex, or -1 at the start. */
    public int getPreviousWindowIndex(int windowIndex, int repeatMode) {
        if (repeatMode == 1) {
            return windowIndex;
        }
        if (windowIndex == getFirstWindowIndex(false)) {
            return repeatMode == 2 ? getLastWindowIndex(false) : -1;
        }
        return windowIndex - 1;
    }

    public Period2 getPeriodByUid(Object uid, Period2 period) {
        return getPeriod(getIndexOfPeriod(uid), period, true);
    }
}
