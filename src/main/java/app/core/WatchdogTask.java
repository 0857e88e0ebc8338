/*
 * Runs on the owner's Handler and reposts itself after every tick, so it keeps running until a
 * check fails or a recovery happens. Each tick reads the player's state and progress. It compares
 * them with the values saved on VideoBackground (savedPosition, prevRendered) and keeps the stall
 * counters there (pendingFrames, pendingCount, pendingTicks). A dead, buffering-stuck or frameless
 * player leads to switchSurfaceMode and the tick returns without reposting.
 */
package app.core;

import android.os.Handler;
import android.util.Log;

import app.core.Failure;

/**
 * Periodically checks that the background video keeps making progress and
 * recovers the player when it is dead, stuck buffering or renders no frames.
 */
public final class WatchdogTask implements Runnable {
    public final VideoBackground owner;
    public final int token;
    public final Player target;

    public WatchdogTask(VideoBackground videoBackground, int token, Player player) {
        this.owner = videoBackground;
        this.token = token;
        this.target = player;
    }

    @Override
    public final void run() {
        long delay;
        boolean advancing;
        VideoBackground bg = owner;
        // A task from an earlier load generation, a replaced player, or a paused or released
        // background exits without reposting, so only the current watchdog keeps ticking.
        if (bg.released || token != bg.loadGeneration || !bg.active || bg.paused || bg.player != target) {
            return;
        }
        Object stateResult2;
        try {
            stateResult2 = target.getPlaybackState();
        } catch (Throwable th) {
            stateResult2 = new Failure(th);
        }
        // When getPlaybackState throws, the state is treated as 1, which sends this tick into
        // recovery below.
        if (stateResult2 instanceof Failure) {
            stateResult2 = 1;
        }
        int state2 = ((Number) stateResult2).intValue();
        Player player = target;
        Object err;
        try {
            player.verifyApplicationThread();
            err = player.playbackInfo.playbackError != null;
        } catch (Throwable th2) {
            err = new Failure(th2);
        }
        // When verifyApplicationThread or the error read throws, err becomes true, which also forces
        // recovery.
        if (err instanceof Failure) {
            err = true;
        }
        boolean err2 = (boolean) err;
        if (err2 || state2 == 1 || state2 == 4) {
            Log.w("ReTVVideo", "Watchdog: player dead/idle (state=" + state2 + " err=" + err2 + ", strat=" + owner.surfaceMode + "), recovering");
            owner.switchSurfaceMode();
            return;
        }
        int rendered2 = VideoBackground.readPlayerState(target);
        int now = owner.renderedFrames;
        // Progress means the value from readPlayerState grew past savedPosition, or, in the
        // texture-backed mode, renderedFrames grew. Example: saved 1000, read 1000, not textured
        // gives no progress.
        if (rendered2 <= owner.savedPosition && (!owner.surfaceMode.textured || now <= owner.prevRendered)) {
            advancing = false;
        } else {
            advancing = true;
        }
        owner.savedPosition = rendered2;
        owner.prevRendered = now;
        // A progressing tick resets both stall counters. The third progressing tick also clears
        // the retry counters and stores the current surface mode as the default.
        if (advancing) {
            owner.pendingFrames = 0;
            owner.pendingCount = 0;
            owner.pendingTicks++;
            if (owner.pendingTicks >= 3) {
                bg.surfaceSwitchCount = 0;
                bg.surfaceRetryCount = 0;
                VideoBackground.defaultSurfaceMode = owner.surfaceMode;
            }
        } else if (state2 == 2) {
            owner.pendingCount++;
            if (owner.pendingCount >= 4) {
                Log.w("ReTVVideo", "Watchdog: stuck buffering (strat=" + owner.surfaceMode + "), recovering");
                owner.switchSurfaceMode();
                return;
            }
        } else {
            owner.pendingFrames++;
            if (owner.pendingFrames >= 2) {
                Log.w("ReTVVideo", "Watchdog: 0 rendered frames delta (rendered=" + rendered2 + ", tex=" + now + ", state=" + state2 + ", strat=" + owner.surfaceMode + "), recovering");
                owner.switchSurfaceMode();
                return;
            }
        }
        VideoBackground videoBackground = owner;
        Handler handler = videoBackground.handler;
        // Ticks repeat every 1800 ms until three progressing ticks have been seen, then every 5000
        // ms.
        if (videoBackground.pendingTicks < 3) {
            delay = 1800;
        } else {
            delay = 5000;
        }
        handler.postDelayed(this, delay);
    }
}
