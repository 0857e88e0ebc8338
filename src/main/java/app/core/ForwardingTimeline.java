/*
 * Wraps another timeline and marks every period and window it returns as a placeholder, after the
 * base class has filled in the other fields.
 */
package app.core;

public final class ForwardingTimeline extends Timeline2 {
    @Override // app.core.Timeline2
    public final Period2 getPeriod(int periodIndex, Period2 period, boolean withIds) {
        super.getPeriod(periodIndex, period, withIds);
        period.placeholder = true;
        return period;
    }

    @Override // app.core.Timeline2
    public final Window getWindow(int windowIndex, Window window, long offset) {
        super.getWindow(windowIndex, window, offset);
        window.placeholder = true;
        return window;
    }

    public ForwardingTimeline(Timeline timeline) {
        super(timeline);
    }
}
