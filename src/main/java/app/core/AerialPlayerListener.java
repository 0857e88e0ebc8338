/*
 * Reacts to events from one player session of a ScreensaverView. It ignores any event once the
 * view's player is a different session, or the view is hidden or finishing. A missing track of
 * type 2 or a player error posts the view's advanceTask to move on. A ready state either starts
 * playback or schedules a WallpaperTask, and the value 4 posts idleTask. All work is posted to the
 * view's handler rather than run inline.
 */
package app.core;

import android.os.Handler;
import android.util.Log;

public final class AerialPlayerListener implements PlayerListener {
    /**
     * This is the player this listener was attached to; comparing it with screensaverView.player
     * drops late callbacks from a player that has since been replaced.
     */
    public final Player expectedSession;
    public final ScreensaverView playerHolder;

    public AerialPlayerListener(ScreensaverView screensaverView, Player player) {
        this.playerHolder = screensaverView;
        this.expectedSession = player;
    }

    @Override // app.core.PlayerListener
    public final void onTracksChanged(TrackGroups trackGroups) {
        trackGroups.getClass();
        ScreensaverView screensaverView = this.playerHolder;
        FadeTask fadeTask = screensaverView.advanceTask;
        Handler handler = screensaverView.handler;
        // Falls back only before playback has started, and only when tracks exist but none of type
        // 2 is selected; an empty track list is ignored.
        if (screensaverView.player != this.expectedSession || !screensaverView.started || screensaverView.isDestroying || screensaverView.running || trackGroups.groups.isEmpty() || trackGroups.isTypeSelected(2)) {
            return;
        }
        Log.w("ReTVSaver", "No supported video track selected; falling back to next Aerial variant");
        // Removing the callback before posting keeps a single advanceTask queued even if several
        // callbacks fire together.
        handler.removeCallbacks(fadeTask);
        handler.post(fadeTask);
    }

    @Override // app.core.PlayerListener
    public final void onPlaybackParametersChanged(Message2 message2) {
        message2.getClass();
        // Errors are logged even for stale sessions; only the fallback is guarded.
        Log.w("ReTVSaver", "Aerial ExoPlayer error ".concat(message2.getErrorCodeName()), message2);
        ScreensaverView screensaverView = this.playerHolder;
        FadeTask fadeTask = screensaverView.advanceTask;
        Handler handler = screensaverView.handler;
        if (screensaverView.player != this.expectedSession || !screensaverView.started || screensaverView.isDestroying) {
            return;
        }
        handler.removeCallbacks(fadeTask);
        handler.post(fadeTask);
    }

    @Override // app.core.PlayerListener
    public final void onSkipSilenceEnabledChanged() {
        ScreensaverView screensaverView = this.playerHolder;
        if (screensaverView.player != this.expectedSession || !screensaverView.started || screensaverView.isDestroying) {
            return;
        }
        screensaverView.fadeInPhoto(screensaverView.sessionId);
    }

    @Override // app.core.PlayerListener
    public final void onMaxSeekToPreviousPositionChanged(int i) {
        ScreensaverView screensaverView = this.playerHolder;
        FadeTask fadeTask = screensaverView.advanceTask;
        Handler handler = screensaverView.handler;
        ScreensaverView screensaverView2 = this.playerHolder;
        if (screensaverView2.player != this.expectedSession || !screensaverView2.started || screensaverView2.isDestroying) {
            return;
        }
        // Only the values 3 and 4 are acted on; the log below names 3 as the ready state.
        if (i != 3) {
            if (i == 4) {
                handler.post(screensaverView2.idleTask);
                return;
            }
            return;
        }
        ((Player) this.expectedSession).verifyApplicationThread();
        TrackGroups trackGroups = (TrackGroups) ((Player) this.expectedSession).playbackInfo.trackSelection.tracks;
        trackGroups.getClass();
        ScreensaverView screensaverView3 = this.playerHolder;
        if (!screensaverView3.running && !trackGroups.groups.isEmpty() && !trackGroups.isTypeSelected(2)) {
            Log.w("ReTVSaver", "STATE_READY with no selected video track; falling back");
            handler.removeCallbacks(fadeTask);
            handler.post(fadeTask);
            return;
        }
        // Once playback has started, a ready state restarts it only if no playTask exists, passing
        // -1 as the start argument.
        if (screensaverView3.running) {
            if (screensaverView3.playTask == null) {
                ScreensaverView screensaverView4 = this.playerHolder;
                screensaverView4.scheduleNextSlide(screensaverView4.sessionId, -1L);
                return;
            }
            return;
        }
        int i2 = screensaverView3.sessionId;
        WallpaperTask wallpaperTask = screensaverView3.loadTask;
        // Any earlier load for this view is cancelled so that only the newest WallpaperTask runs,
        // 700 ms after readiness.
        if (wallpaperTask != null) {
            screensaverView3.handler.removeCallbacks(wallpaperTask);
        }
        ScreensaverView screensaverView5 = this.playerHolder;
        WallpaperTask wallpaperTask2 = new WallpaperTask(i2, screensaverView5, (Player) this.expectedSession);
        screensaverView5.loadTask = wallpaperTask2;
        handler.postDelayed(wallpaperTask2, 700L);
    }
}
