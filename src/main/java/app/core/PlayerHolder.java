/*
 * Watches a player for stalls on its own looper: message 2 runs the position check (position
 * stuck while playing), 3 the end-of-period check (playing past the end without moving on), 4 the
 * buffer-state check. Each check reschedules its own message and reports a stall to the player as
 * an error.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class PlayerHolder implements Handler.Callback {
    public final Player player;
    public final Clock clock;
    public final Period2 period = new Period2();
    public final HandlerWrapper handler;
    public final PositionPoller positionPoller;
    public final PlaybackPositionPoller endPoller;
    public final PlaybackWatchdog watchdog;

    public PlayerHolder(Player player, Clock clock, Looper looper, int intervalMs) {
        this.player = player;
        this.clock = clock;
        this.handler = clock.createHandler(looper, this);
        this.positionPoller = new PositionPoller(this, intervalMs);
        this.endPoller = new PlaybackPositionPoller(this, intervalMs);
        this.watchdog = new PlaybackWatchdog(this, intervalMs);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                this.positionPoller.checkPosition();
                return true;
            case 3:
                this.endPoller.poll();
                return true;
            case 4:
                this.watchdog.checkStall();
                return true;
            default:
                return false;
        }
    }
}
