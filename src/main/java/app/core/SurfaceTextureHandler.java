/*
 * Routes TextureView surface events to one of two owners chosen by kind: 0 means a CameraView, and
 * any other value means a VideoBackground. When a texture appears, the handler wraps it in a new
 * Surface, releasing any previous one, and hands it to the owner's player. When the texture is
 * destroyed, it detaches or stops the player before releasing the Surface. Size changes reapply
 * the owner's transform, and each rendered frame is counted for the VideoBackground.
 */
package app.core;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

public final class SurfaceTextureHandler implements TextureView.SurfaceTextureListener {
    public final Object owner;
    /**
     * Selects the cast used in every callback, so it must match the class of owner.
     */
    public final byte kind;

    public SurfaceTextureHandler(Object owner, byte kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
        byte b = this.kind;
        Object obj = this.owner;
        surfaceTexture.getClass();
        switch (b) {
            case 0:
                CameraView cameraView = (CameraView) obj;
                Surface surface = cameraView.surface;
                // The old Surface is released before it is replaced, so each texture change leaves
                // a single live Surface.
                if (surface != null) {
                    surface.release();
                }
                Surface surface2 = new Surface(surfaceTexture);
                cameraView.surface = surface2;
                Player player = cameraView.player;
                if (player != null) {
                    player.setVideoSurface(surface2);
                }
                // The transform is recomputed for the new width and height on every availability
                // event.
                cameraView.updateTransform(i, i2);
                break;
            default:
                VideoBackground videoBackground = (VideoBackground) obj;
                Surface surface3 = videoBackground.surface;
                // Release and creation are wrapped in try blocks. A failing texture leaves surface
                // null and surfaceReady false instead of throwing out of the callback.
                if (surface3 != null) {
                    try {
                        surface3.release();
                    } catch (Throwable ignored) {
                    }
                }
                videoBackground.surface = null;
                Object created;
                try {
                    created = new Surface(surfaceTexture);
                } catch (Throwable error) {
                    created = new Failure(error);
                }
                Surface surface4 = (Surface) (created instanceof Failure ? null : created);
                videoBackground.surface = surface4;
                videoBackground.surfaceReady = surface4 != null && surface4.isValid();
                // The aspect transform needs known video dimensions; if either is 0, the transform
                // is left as it is.
                if (videoBackground.videoWidth > 0 && videoBackground.videoHeight > 0) {
                    videoBackground.applyAspectTransform(videoBackground.videoWidth, videoBackground.videoHeight);
                }
                Player n = videoBackground.player;
                if (n != null && surface4 != null && surface4.isValid()) {
                    try {
                        n.setVideoSurface(surface4);
                    } catch (Throwable ignored) {
                    }
                } else if (videoBackground.active && !videoBackground.paused && videoBackground.surfaceReady && n == null && videoBackground.transitionRunnable == null) {
                    long j = videoBackground.pendingDelay;
                    // The pending delay is consumed: it is cleared before scheduling, so a later
                    // retry starts from 0.
                    videoBackground.pendingDelay = 0L;
                    videoBackground.scheduleRetry(j);
                }
                break;
        }
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        byte b = this.kind;
        Object obj = this.owner;
        surfaceTexture.getClass();
        switch (b) {
            case 0:
                CameraView cameraView = (CameraView) obj;
                Player player = cameraView.player;
                if (player != null) {
                    // The player is detached before the Surface is released, so it is not left
                    // holding a released Surface.
                    player.setVideoSurface(null);
                }
                Surface surface = cameraView.surface;
                if (surface != null) {
                    surface.release();
                }
                cameraView.surface = null;
                break;
            default:
                VideoBackground videoBackground = (VideoBackground) obj;
                videoBackground.surfaceReady = false;
                try {
                    Player n = videoBackground.player;
                    // The player is stopped before its Surface goes away; errors are ignored so
                    // the rest of the cleanup still runs.
                    if (n != null) {
                        n.stop();
                    }
                } catch (Throwable ignored) {
                }
                Surface surface2 = videoBackground.surface;
                if (surface2 != null) {
                    try {
                        surface2.release();
                    } catch (Throwable ignored) {
                    }
                }
                videoBackground.surface = null;
                if (videoBackground.player != null) {
                    // The flag passed to releasePlayer is true when the background is active or
                    // skipTransition is set.
                    videoBackground.releasePlayer(videoBackground.active || videoBackground.skipTransition);
                }
                break;
        }
        // Returning true tells the TextureView to release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
        byte b = this.kind;
        Object obj = this.owner;
        surfaceTexture.getClass();
        switch (b) {
            case 0:
                ((CameraView) obj).updateTransform(i, i2);
                break;
            default:
                VideoBackground videoBackground = (VideoBackground) obj;
                if (videoBackground.videoWidth > 0 && videoBackground.videoHeight > 0) {
                    videoBackground.applyAspectTransform(videoBackground.videoWidth, videoBackground.videoHeight);
                }
                break;
        }
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        byte b = this.kind;
        Object obj = this.owner;
        surfaceTexture.getClass();
        switch (b) {
            case 0:
                break;
            default:
                VideoBackground videoBackground = (VideoBackground) obj;
                // Counts frames delivered to the texture; the camera kind ignores this event.
                videoBackground.renderedFrames++;
                break;
        }
    }
}
