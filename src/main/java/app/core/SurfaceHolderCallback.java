/*
 * Passes a VideoBackground's SurfaceView holder events on (kind 1, the only kind), as
 * SurfaceTextureHandler does for its TextureView: keeps the holder's Surface, hands it to the
 * player or starts the pending load, and stops and releases the player when the surface goes.
 */
package app.core;

import android.view.Surface;
import android.view.SurfaceHolder;

public final class SurfaceHolderCallback implements SurfaceHolder.Callback {
    public final VideoBackground background;
    public final byte kind;

    public SurfaceHolderCallback(VideoBackground background, byte kind) {
        this.background = background;
        this.kind = kind;
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceCreated(SurfaceHolder holder) {
        VideoBackground background = this.background;
        Surface surface = holder.getSurface();
        background.surface = surface;
        background.surfaceReady = surface != null && surface.isValid();
        Player player = background.player;
        if (player != null && background.surfaceReady) {
            try {
                player.setVideoSurface(surface);
            } catch (Throwable ignored) {
            }
        } else if (background.active && !background.paused && background.surfaceReady && player == null
                && background.transitionRunnable == null) {
            // The pending delay is consumed, so a later retry starts from 0.
            long delay = background.pendingDelay;
            background.pendingDelay = 0L;
            background.scheduleRetry(delay);
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The holder keeps its Surface across size changes; its validity is read again.
        Surface surface = holder.getSurface();
        this.background.surfaceReady = surface != null && surface.isValid();
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceDestroyed(SurfaceHolder holder) {
        VideoBackground background = this.background;
        background.surfaceReady = false;
        try {
            Player player = background.player;
            // Stopped before its Surface goes away; the Surface belongs to the holder and is not
            // released here.
            if (player != null) {
                player.stop();
            }
        } catch (Throwable ignored) {
        }
        background.surface = null;
        if (background.player != null) {
            background.releasePlayer(background.active || background.skipTransition);
        }
    }
}
