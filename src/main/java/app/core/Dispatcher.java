/*
 * The player's analytics dispatcher: builds the event time (Request) of an event from the player's
 * timeline and the period it concerns, keeps the last event time of each event id in eventTimes,
 * and sends the event to its listeners (StatsEvents such as StatsContainer). The media source
 * events of a window and period (load started, completed, canceled, failed, format changes) come
 * in through the on... methods.
 */
package app.core;

import android.util.SparseArray;

import java.io.IOException;

public final class Dispatcher {
    public final Clock clock;
    public final Period2 period = new Period2();
    /** The periods the player plays, reads and loads. */
    public final SecureSession queueTracker = new SecureSession();
    /** The last event time of each event id. */
    public final SparseArray eventTimes = new SparseArray();
    /** The StatsEvent listeners; set by setPlayer on the player's thread. */
    public PlaybackHandler listeners;
    public Player player;
    /** The parameters the player handed on last. */
    public EmptyParams params;

    public Dispatcher(Clock clock) {
        clock.getClass();
        this.clock = clock;
    }

    public final void setPlayer(Player player, PlaybackHandler listeners) {
        this.player = player;
        this.listeners = listeners;
    }

    public final void setParams(EmptyParams params) {
        this.params = params;
    }

    /** The event time for a window of the player's current timeline and a period in it (or none). */
    public final Request createEventTime(int windowIndex, MediaPeriodId periodId) {
        Timeline timeline = this.player == null ? Timeline.EMPTY : this.player.playbackInfo.timeline;
        if (periodId != null && timeline.getIndexOfPeriod(periodId.periodUid) == -1) {
            // The period is not in the current timeline (any more).
            periodId = null;
        }
        return new Request(this.clock.elapsedRealtime(), timeline, windowIndex, periodId);
    }

    /** The event time of a period: its window in the current timeline, or the current window. */
    public final Request createEventTime(MediaPeriodId periodId) {
        Timeline timeline = this.player == null ? Timeline.EMPTY : this.player.playbackInfo.timeline;
        if (periodId != null && timeline.getIndexOfPeriod(periodId.periodUid) != -1) {
            return createEventTime(timeline.getPeriodByUid(periodId.periodUid, this.period).windowIndex, periodId);
        }
        return createEventTime(this.player == null ? 0 : this.player.getCurrentWindowIndex(), null);
    }

    /** The event time of the period playing now. */
    public final Request createEventTime() {
        return createEventTime((MediaPeriodId) this.queueTracker.currentPeriodId);
    }

    /** The event time of the period being read by the renderers. */
    public final Request currentId() {
        return createEventTime((MediaPeriodId) this.queueTracker.readingPeriodId);
    }

    public final Request idFor(MediaPeriodId periodId) {
        return createEventTime(periodId);
    }

    /** The event time of a loading period. */
    public final Request buildRequest(MediaPeriodId periodId) {
        return createEventTime(periodId);
    }

    public final Request obtainRequest() {
        return createEventTime();
    }

    /** Records the event time of the event id and sends the event to every listener. */
    public final void dispatch(Request eventTime, int eventId, Callback event) {
        this.eventTimes.put(eventId, eventTime);
        PlaybackHandler listeners = this.listeners;
        if (listeners != null) {
            listeners.sendEvent(eventId, event);
        }
    }

    public final void post(Request eventTime, int eventId, Callback event) {
        dispatch(eventTime, eventId, event);
    }

    public final void onLoadStarted(Integer windowIndex, MediaPeriodId periodId, StreamOffset loadEventInfo, Config mediaLoadData) {
        Request eventTime = createEventTime(windowIndex, periodId);
        dispatch(eventTime, 1000, new MultiTask(eventTime, mediaLoadData, (byte) 5));
    }

    public final void onLoadCompleted(Integer windowIndex, MediaPeriodId periodId, StreamOffset loadEventInfo, Config mediaLoadData) {
        Request eventTime = createEventTime(windowIndex, periodId);
        dispatch(eventTime, 1001, new MultiTask(eventTime, mediaLoadData, (byte) 5));
    }

    public final void onLoadCanceled(Integer windowIndex, MediaPeriodId periodId, StreamOffset loadEventInfo, Config mediaLoadData, int reason) {
        Request eventTime = createEventTime(windowIndex, periodId);
        dispatch(eventTime, 1002, new MultiTask(eventTime, mediaLoadData, (byte) 5));
    }

    /** A failed load: StatsContainer keeps the load's data id (MultiTask mode 4). */
    public final void onLoadError(Integer windowIndex, MediaPeriodId periodId, StreamOffset loadEventInfo, Config mediaLoadData, IOException error, boolean wasCanceled) {
        Request eventTime = createEventTime(windowIndex, periodId);
        dispatch(eventTime, 1003, new MultiTask(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled));
    }

    /** The format of a track changed: StatsContainer notes it as pending for its track type. */
    public final void onDownstreamFormatChanged(int windowIndex, MediaPeriodId periodId, Config mediaLoadData) {
        Request eventTime = createEventTime(windowIndex, periodId);
        dispatch(eventTime, 1004, new CallbackBridge(eventTime, mediaLoadData));
    }

    public final void onUpstreamDiscarded(int windowIndex, MediaPeriodId periodId, Config mediaLoadData) {
        Request eventTime = createEventTime(windowIndex, periodId);
        dispatch(eventTime, 1005, new MultiTask(eventTime, mediaLoadData, (byte) 5));
    }
}
