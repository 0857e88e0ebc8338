/*
 * Watches whether a playing item has reached or passed the end of its period without moving on. It
 * uses delayed message 3 on the holder's handler to check again. If the same period and ad stay
 * stuck for retryDelay milliseconds, it reports an error with code 1003 through the engine
 * listener.
 */
package app.core;

import android.os.SystemClock;

import java.util.Objects;

public final class PlaybackPositionPoller {
    public boolean pending;
    public long pendingSince;
    public Object lastItem;
    public int lastIndex;
    public int lastPosition;
    public final PlayerHolder owner;
    public final int retryDelay;

    public PlaybackPositionPoller(PlayerHolder playerHolder, int i) {
        this.owner = playerHolder;
        this.retryDelay = i;
    }

    public final void poll() {
        long j;
        PlayerHolder playerHolder = this.owner;
        Period2 period = playerHolder.period;
        HandlerWrapper handlerWrapper = playerHolder.handler;
        Player player = playerHolder.player;
        Timeline timeline = player.getCurrentTimeline();
        // The period uid, ad group index and ad index identify what is playing, so a stuck state
        // is confirmed only for the same item.
        Object obj = timeline.isEmpty() ? null : timeline.getUidOfPeriod(player.getCurrentPeriodIndex());
        int adGroupIndex = player.getCurrentAdGroupIndex();
        int adIndex = player.getCurrentAdIndexInAdGroup();
        long position = adGroupIndex != -1 ? player.getCurrentPosition() : player.getContentPosition();
        if (obj == null || adGroupIndex != -1) {
            j = adGroupIndex != -1 ? player.getDuration() : -9223372036854775807L;
        } else {
            timeline.getPeriodByUid(obj, period);
            // Inside content, the position is made relative to the period by subtracting its
            // window offset, and the end is the period duration; during an ad, the player's
            // duration is used instead.
            position -= Util.usToMs(period.positionInWindowUs);
            j = Util.usToMs(period.durationUs);
        }
        boolean playing = player.isPlaying();
        if (playing && j != -9223372036854775807L && position >= j) {
            playerHolder.clock.getClass();
            long now = SystemClock.elapsedRealtime();
            // This is a repeat detection for the same item, and it reports only once retryDelay
            // has passed since the item was first seen stuck.
            if (this.pending && Objects.equals(obj, this.lastItem) && adGroupIndex == this.lastIndex && adIndex == this.lastPosition) {
                if (now - this.pendingSince >= this.retryDelay) {
                    Player engine = playerHolder.player;
                    DelayedCheck delayedCheck = new DelayedCheck(3, this.retryDelay);
                    engine.reportError(new Message2(2, delayedCheck, 1003));
                    return;
                }
                return;
            }
            this.pending = true;
            this.pendingSince = now;
            this.lastItem = obj;
            this.lastIndex = adGroupIndex;
            this.lastPosition = adIndex;
            handlerWrapper.removeMessages(3);
            handlerWrapper.handler.sendEmptyMessageDelayed(3, this.retryDelay);
            return;
        }
        handlerWrapper.removeMessages(3);
        if (playing && j != -9223372036854775807L) {
            player.verifyApplicationThread();
            // The next check is timed for the expected end. For example, a duration of 10,000 ms
            // and a position of 4,000 ms at speed 2.0 give ceil(3,000) = 3,000 ms.
            int delay = (int) Math.ceil((j - position) / player.playbackInfo.playbackSpeed.speed);
            handlerWrapper.handler.sendEmptyMessageDelayed(3, delay);
        }
        this.pending = false;
    }
}
