/*
 * Detects stalled playback. Each checkPosition reads the period, window, index in group and
 * position from the player. If any of them changed, or tracking was off, it records them with the
 * current elapsed realtime and reschedules handler message 2 after intervalMs. If nothing changed
 * for at least intervalMs, it dispatches a PlaybackEvent wrapped in an EventTask. When the player
 * is not playable, tracking stops and a pending message 2 is cancelled.
 */
package app.core;

import android.os.SystemClock;

import java.util.Objects;

/** Запрашивает плеер о текущей позиции проигрывания */
public final class PositionPoller {

  public final PlayerHolder playerHolder;
  public final int intervalMs;
  public boolean tracking;
  public int lastWindowIndex;
  public int lastIndexInGroup;
  public Object lastPeriodId;
  public long lastPositionMs;
  public long lastUpdateRealtimeMs;

  public PositionPoller(
          PlayerHolder playerHolder,
          int intervalMs) {
    this.playerHolder = playerHolder;
    this.intervalMs = intervalMs;
  }

  public final void checkPosition() {
    HandlerWrapper handler = playerHolder.handler;
    Player player = playerHolder.player;

    if (!player.isPlaying()) {
      if (tracking) {
        handler.removeMessages(2);
      }
      tracking = false;
      return;
    }

    Timeline timeline = player.getCurrentTimeline();
    // An empty timeline gives a null period id, which Objects.equals below compares safely.
    Object currentPeriodId = timeline.isEmpty() ? null : timeline.getUidOfPeriod(player.getCurrentPeriodIndex());
    int windowIndex = player.getCurrentWindowIndex();
    int indexInGroup = player.getCurrentAdIndexInAdGroup();
    long currentPositionMs = player.getCurrentPosition();
    if (currentPeriodId != null && windowIndex == -1) {
      // When a period is known but windowIndex is -1, the position is shifted back by that
      // period's duration converted to milliseconds.
      currentPositionMs -= Util.toMillis(timeline.getPeriodByUid(currentPeriodId, playerHolder.period).durationUs);
    }
    playerHolder.clock.getClass();
    // Elapsed realtime is monotonic, so wall-clock changes do not affect the stall interval.
    long elapsedRealtimeMs = SystemClock.elapsedRealtime();
    if (!tracking
            || !Objects.equals(currentPeriodId, lastPeriodId)
            || windowIndex != lastWindowIndex
            || indexInGroup != lastIndexInGroup
            || currentPositionMs != lastPositionMs) {
      tracking = true;
      lastUpdateRealtimeMs = elapsedRealtimeMs;
      lastPeriodId = currentPeriodId;
      lastWindowIndex = windowIndex;
      lastIndexInGroup = indexInGroup;
      lastPositionMs = currentPositionMs;
      // Cancelling before sending keeps at most one delayed message 2 pending.
      handler.removeMessages(2);
      handler.handler.sendEmptyMessageDelayed(2, intervalMs);
    } else if (elapsedRealtimeMs - lastUpdateRealtimeMs >= intervalMs) {
      // Позиция не менялась дольше интервала опроса
      Player engine = playerHolder.player;
      DelayedCheck event = new DelayedCheck(2, intervalMs);
      engine.reportError(new Message2(2, event, 1003));
    }
  }
}
