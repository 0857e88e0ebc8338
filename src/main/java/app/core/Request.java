// When and where an analytics event happened: the timeline then, the window index and the media period in it (null when none).
package app.core;

public final class Request {
    public final long realtimeMs;
    public final Timeline timeline;
    public final int windowIndex;
    public final MediaPeriodId periodId;

    public Request(long realtimeMs, Timeline timeline, int windowIndex, MediaPeriodId periodId) {
        this.realtimeMs = realtimeMs;
        this.timeline = timeline;
        this.windowIndex = windowIndex;
        this.periodId = periodId;
    }
}
