/*
 * Detects playback that stays in one buffer state too long. Each checkStall call either arms a
 * window or checks it. Arming records the time and state and schedules handler message 4 after
 * delayMs. An error is reported through the engine owner when a later call finds the same state
 * once the delay has passed.
 */
package app.core;

import android.os.SystemClock;

public final class PlaybackWatchdog {
    public final PlayerHolder playback;
    public final int delayMs;
    public int lastCount;
    public boolean armed;
    public long lastCheckTime;

    public PlaybackWatchdog(PlayerHolder playback, int delayMs) {
        this.playback = playback;
        this.delayMs = delayMs;
    }

    // Reports a timeout once the buffer state has stayed the same for delayMs while playing.
    public void checkStall() {
        PlayerHolder controller = this.playback;
        HandlerWrapper handler = controller.handler;

        Player player = controller.player;
        player.verifyApplicationThread();
        int bufferState = player.playbackInfo.suppressionReason;

        boolean shouldMonitor = player.getPlayWhenReady()
                && player.getPlaybackState() != 1 && player.getPlaybackState() != 4
                && bufferState != 0 && bufferState != 1;

        // Outside active playback, the pending message is cancelled and the watchdog disarms, so
        // the next active call starts a fresh window.
        if (!shouldMonitor) {
            if (this.armed) handler.removeMessages(4);
            this.armed = false;
            return;
        }

        controller.clock.getClass();
        long currentTime = SystemClock.elapsedRealtime();
        int delay = this.delayMs;

        if (this.armed && this.lastCount == bufferState) {
            // Example: armed at 1000 ms with delayMs 5000, a call at 6500 ms in the same state
            // reports. The watchdog stays armed, so later calls in that state keep reporting.
            if (currentTime - this.lastCheckTime >= delay) {
                Player engine = controller.player;
                engine.reportError(new Message2(
                        2,
                        new DelayedCheck(4, delay),
                        1003));
            }
        } else {
            // A new or changed state restarts the window and replaces any pending message.
            this.armed = true;
            this.lastCheckTime = currentTime;
            this.lastCount = bufferState;
            handler.removeMessages(4);
            handler.handler.sendEmptyMessageDelayed(4, delay);
        }
    }
}
