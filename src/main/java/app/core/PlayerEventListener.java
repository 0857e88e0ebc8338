/*
 * Drops any callback whose load generation, active flag or player no longer match the
 * VideoBackground controller. The remaining callbacks become controller changes: storing the video
 * size, switching surface mode when tracks exist but none is a selected video track, retrying or
 * stopping on network errors, detaching, or scheduling a delayed readiness check. All mutable
 * state lives in the controller; the listener keeps only what it was created with.
 */
package app.core;

import android.util.Log;

import java.util.Collection;

/**
 * Bridges {@link Player} callbacks to the {@link VideoBackground} controller.
 * Each callback checks the load generation and player identity to ignore stale events.
 */
public final class PlayerEventListener implements PlayerListener {
    /**
     * Load generation captured at creation; once the controller's loadGeneration moves on, every
     * callback here returns early.
     */
    public final int index;
    public final VideoBackground owner;
    public final Player player;
    /**
     * Its textured flag decides whether size changes reach applyAspectTransform, and it is printed in
     * every log line.
     */
    public final SurfaceMode strategy;

    public PlayerEventListener(final int loadGen, final VideoBackground controller, final Player exoPlayer, final SurfaceMode strat) {
        this.index = loadGen;
        this.owner = controller;
        this.player = exoPlayer;
        this.strategy = strat;
    }

    @Override
    public final void onCuesChanged(final Scale cue) {
        // getClass() throws at once on a null cue.
        cue.getClass();
        final VideoBackground controller = owner;
        final int currentGen = controller.loadGeneration;
        if (index != currentGen || !controller.active) return;
        if (controller.player != player) return;
        final int w = cue.width;
        // Non-positive dimensions are ignored, so the stored size stays the last valid one.
        if (w <= 0) return;
        final int h = cue.height;
        if (h <= 0) return;
        controller.videoWidth = w;
        controller.videoHeight = h;
        if (strategy.textured) {
            controller.applyAspectTransform(w, h);
        }
    }

    @Override
    public final void onTracksChanged(final TrackGroups event) {
        event.getClass();
        final VideoBackground controller = owner;
        final int currentGen = controller.loadGeneration;
        if (index != currentGen || !controller.active) return;
        if (controller.player != player) return;
        // After attach, track changes no longer trigger a surface switch.
        if (controller.attached) return;

        final Collection trackGroups = event.groups;
        trackGroups.getClass();
        if (trackGroups.isEmpty()) return; // No track groups
        if (event.isTypeSelected(2)) return; // A video track is selected

        // Tracks present but no video selected — escalate
        final String url = controller.currentUrl;
        Log.w("ReTVVideo", "No supported video track selected for " + url + " (strat=" + strategy + ")");
        controller.switchSurfaceMode();
    }

    @Override
    public final void onPlayerError(final Message2 error) {
        error.getClass();
        final VideoBackground controller = owner;
        final int currentGen = controller.loadGeneration;
        if (index != currentGen || !controller.active) return;
        if (controller.player != player) return;
        final int code = error.errorCode;
        // Codes 2001 and 2002 count as network errors and are not reported below.
        final boolean isCodec = code == 2001 || code == 2002;

        final String msg = error.getErrorCodeName();
        final boolean isBehind = code == 2000 || code == 2004;
        boolean isNetwork;
        // Codes 2000, 2001, 2002 and 2004 take the network path; any other code switches surface
        // mode instead.
        if (isCodec || isBehind) {
            isNetwork = true;
        } else {
            isNetwork = false;
        }

        final String url = controller.currentUrl;
        Log.w("ReTVVideo", "ExoPlayer error " + msg + " (net=" + isNetwork + ", strat=" + strategy + ") for " + url, error);
        if (!isCodec) {
            final String reportUrl = controller.currentUrl;
            VideoBackground.loadExecutor.execute(new UrlTask(reportUrl, (byte) 2));
        }
        if (isNetwork) {
            if (controller.active && !controller.released) {
                controller.started = true;
                // Retries while retryCount is below 2 and otherwise stops playback with true. A
                // controller that is released or not active is left as it is.
                if (controller.retryCount < 2) {
                    controller.fetchVideoCategory();
                    return;
                }
                controller.onLoadError(true);
                return;
            }
        } else {
            final StringBuilder probeReason = new StringBuilder().append("error_").append(error.getErrorCodeName());
            controller.switchSurfaceMode();
        }
    }

    @Override
    public final void onSkipSilenceEnabledChanged() {
        final VideoBackground controller = owner;
        final int currentGen = controller.loadGeneration;
        if (index != currentGen || !controller.active) return;
        if (controller.player != player) return;
        // Any change of this flag for the current player detaches the controller.
        controller.detach();
    }

    @Override
    public final void onMaxSeekToPreviousPositionChanged(final int playbackState) {
        final VideoBackground controller = owner;
        final int currentGen = controller.loadGeneration;
        if (index != currentGen || !controller.active) return;
        if (controller.player != player) return;
        // The argument is handled as a playback state, and only state 3 goes on.
        if (playbackState != 3) return;
        if (controller.attached) return;

        // Thread check comes before playbackInfo is read from the player.
        player.verifyApplicationThread();

        // Ready without a selected video track: escalate right away.
        final TrackGroups trackState = (TrackGroups) player.playbackInfo.trackSelection.tracks;
        trackState.getClass();
        final Collection trackGroups = trackState.groups;
        trackGroups.getClass();
        if (!trackGroups.isEmpty() && !trackState.isTypeSelected(2)) {
            final String url = controller.currentUrl;
            Log.w("ReTVVideo", "STATE_READY with no selected video track for " + url + " (strat=" + strategy + ")");
            controller.switchSurfaceMode();
            return;
        }

        // Only one readiness check is pending at a time. The old one is cancelled, then the new
        // task is stored in pendingSeek and posted 250 ms later, sharing a counter that starts at
        // 0.
        controller.cancelSeek();
        final MutableInt counter = new MutableInt(0);
        final SeekRetryTask token = new SeekRetryTask(controller, index, player, counter);
        controller.pendingSeek = token;
        controller.handler.postDelayed(token, 250L);
    }
}
