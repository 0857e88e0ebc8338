/*
 * Carries a payload for a player's target and hands itself, once, to the player's internal
 * handler. If the player can no longer process messages, it wakes any threads waiting on it
 * instead.
 */
package app.core;

import android.os.Looper;

public final class PlayerMessage {
    public Object payload;
    /** The message type, handed to the target with the payload. */
    public int type;
    public boolean sent;
    public boolean delivered;
    public boolean processed;
    public final PlayerInstance player;
    public final Looper looper;
    public final PlayerMessageTarget target;
    public byte pendingState;

    public PlayerMessage(PlayerInstance player, PlayerMessageTarget playerMessageTarget, Timeline timeline, int index, Looper looper) {
        this.player = player;
        this.target = playerMessageTarget;
        this.looper = looper;
    }

    public final synchronized void wakeWaiters(boolean delivered) {
        notifyAll();
    }

    /** Records that the message was handled (delivered or dropped) and wakes waiting threads. */
    public final synchronized void markAsProcessed(boolean isDelivered) {
        this.delivered |= isDelivered;
        this.processed = true;
        wakeWaiters(isDelivered);
    }

    /**
     * May be called only once. On a released player or a stopped playback thread the message is
     * logged and waiters are woken rather than posted, so nothing blocks waiting on a message that
     * would never be handled.
     */
    public final void send() {
        StringUtils2.checkState(!this.sent);
        this.sent = true;
        PlayerInstance player = this.player;
        if (player.released || !player.playbackThread.isAlive()) {
            CloseableUtils.logWarning("ExoPlayerImplInternal", "Ignoring messages sent after release.");
            wakeWaiters(false);
        } else {
            player.handler.obtainMessage(14, this).sendToTarget();
        }
    }
}
