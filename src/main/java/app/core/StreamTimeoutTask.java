/*
 * Runs one of two delayed checks on a CameraView, chosen by mode. Mode 0 handles a player that has
 * shown no first frame in time, moving from one retry to an MJPEG fallback. Any other mode shows
 * an unavailable error when the view's session is not an HLS stream.
 */
package app.core;

import android.util.Log;

public final class StreamTimeoutTask implements Runnable {
    public final byte mode;
    public final CameraView camera;

    public StreamTimeoutTask(CameraView camera, byte mode) {
        this.mode = mode;
        this.camera = camera;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                CameraView view = this.camera;
                // The id is read now and passed to the restart calls so they belong to the current
                // request.
                int requestId = view.requestCounter.get();
                // Nothing happens once the view is inactive, uses a refresh interval, has no
                // player, or the player is already ready.
                if (view.active && view.refreshInterval == 0 && view.player != null && !view.playerReady) {
                    if (view.aliceSession != null) {
                        view.showError("Не удалось получить изображение с камеры");
                        return;
                    }

                    Log.w("HaCameraStream", "HLS first-frame timeout for " + view.streamUrl + " (retry=" + view.attempt + ")");
                    int tries = view.attempt;
                    // Only the first timeout retries; a second one, with attempt already 1,
                    // releases the player and switches to MJPEG.
                    if (tries < 1) {
                        view.attempt = tries + 1;
                        view.startAlice(requestId, view.streamUrl);
                        return;
                    }

                    view.releasePlayer();
                    view.startMjpeg(requestId, view.streamUrl);
                    return;
                }

                return;
            }
        }

        // Reached only for modes other than 0, because case 0 returns on every path.
        CameraView view = this.camera;
        CameraStreamResolver resolver = view.aliceSession;
        if (resolver != null && !resolver.isHlsStream()) {
            view.showError("Камера недоступна");
        }
    }
}
