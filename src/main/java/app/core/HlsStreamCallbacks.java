/*
 * Listens to one HLS player on a CameraView and acts only while that player is still current,
 * comparing the view's player to token and its requestCounter to generation so callbacks from a
 * replaced player are ignored. Size changes update the transform and status, the ready callback
 * marks the stream as rendered and hides the image view, errors retry after a delay or fall back,
 * and playback state 4 ends an aliceSession stream with a message.
 */
package app.core;

import android.os.Handler;
import android.util.Log;
import android.view.View;

public final class HlsStreamCallbacks
        implements PlayerListener {
    public final CameraView stream;
    public final Player token;
    public final int generation;

    public HlsStreamCallbacks(CameraView cameraView, Player player, int generation) {
        this.stream = cameraView;
        this.token = player;
        this.generation = generation;
    }

    @Override
    public final void onCuesChanged(Scale videoSize) {
        videoSize.getClass();
        CameraView streamView = this.stream;
        View textureView = streamView.textureView;
        if (streamView.player != this.token) {
            return;
        }
        int width = videoSize.width;
        // Zero or negative sizes are ignored, keeping the last valid videoWidth and videoHeight.
        if (width <= 0 || videoSize.height <= 0) {
            return;
        }
        streamView.videoWidth = videoSize.width;
        streamView.videoHeight = videoSize.height;
        streamView.updateTransform(textureView.getWidth(), textureView.getHeight());
        // Status is reported only once the stream has rendered, is active and still belongs to
        // this generation; earlier size changes only update the transform.
        if (streamView.playerReady && streamView.active && streamView.requestCounter.get() == this.generation) {
            BiAction onStatusChanged = streamView.getOnStatusChanged();
            if (onStatusChanged != null) {
                onStatusChanged.report(StreamInfo2.LIVE_HLS, streamView.statusLabel());
            }
        }
    }

    @Override
    public final void onPlaybackParametersChanged(Message2 message) {
        Handler mainHandler;
        message.getClass();
        CameraView cameraView = this.stream;
        mainHandler = cameraView.mainHandler;
        if (!cameraView.active) {
            return;
        }
        if (cameraView.requestCounter.get() != this.generation) {
            return;
        }
        if (cameraView.player != this.token) {
            return;
        }
        if (cameraView.aliceSession == null) {
            String streamUrl = cameraView.streamUrl;
            boolean playerReady = cameraView.playerReady;
            int attempt = cameraView.attempt;
            Log.w("HaCameraStream", "ExoPlayer HLS error for " + streamUrl + " (rendered=" + playerReady + ", retry=" + attempt + "): " + message.getDetail(), message);
        }
        // Removes the pending tickRunnable before any branch below releases or replaces the
        // player.
        mainHandler.removeCallbacks(cameraView.tickRunnable);
        // Retries after 2 s when the stream had rendered or no retry has run yet; e.g. a first
        // failure with attempt 0 retries, while a second failure before any frame (attempt 1)
        // shows an error with an aliceSession or switches to MJPEG without one.
        if (cameraView.playerReady || cameraView.attempt < 1) {
            cameraView.attempt++;
            cameraView.releasePlayer();
            BiAction statusCallback = cameraView.getOnStatusChanged();
            if (statusCallback != null) {
                statusCallback.report(StreamInfo2.CONNECTING, cameraView.fitCenter ? "Переподключение…" : "…");
            }
            mainHandler.postDelayed(new ErrorNotifyTask(cameraView, this.generation, (byte)2), 2000L);
        } else if (cameraView.aliceSession != null) {
            cameraView.showError("Не удалось воспроизвести видео с камеры");
        } else {
            cameraView.releasePlayer();
            cameraView.startMjpeg(this.generation, cameraView.streamUrl);
        }
    }

    @Override
    public final void onSkipSilenceEnabledChanged() {
        CameraView cameraView = this.stream;
        View textureView = cameraView.textureView;
        if (!cameraView.active) {
            return;
        }
        if (cameraView.requestCounter.get() != this.generation) {
            return;
        }
        if (cameraView.player != this.token) {
            return;
        }
        cameraView.mainHandler.removeCallbacks(cameraView.tickRunnable);
        // Marking the stream rendered and clearing attempt means a later error takes the retry
        // branch in onPlaybackParametersChanged.
        cameraView.playerReady = true;
        cameraView.attempt = 0;
        cameraView.errorShown = true;
        cameraView.imageView.setVisibility(View.GONE);
        cameraView.updateTransform(textureView.getWidth(), textureView.getHeight());
        BiAction onStatusChanged = cameraView.getOnStatusChanged();
        if (onStatusChanged != null) {
            onStatusChanged.report(StreamInfo2.LIVE_HLS, cameraView.statusLabel());
        }
    }

    @Override
    public final void onMaxSeekToPreviousPositionChanged(int playbackState) {
        CameraView cameraView = this.stream;
        if (cameraView.aliceSession != null && cameraView.player == this.token) {
            // Playback state 4 shows the ended message only for an aliceSession view whose player
            // is still this token; other views get nothing here.
            if (playbackState == 4) {
                cameraView.showError("Трансляция завершена");
            }
        }
    }
}
