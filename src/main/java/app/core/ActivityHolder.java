/*
 * Decides when each decoded video frame is released to the surface. mode is the state of the
 * first frame: 0 not rendered and only allowed once playing, 1 not rendered, 3 rendered. Once
 * playing (active), a frame is released at its due time, dropped when more than 30 ms late, and
 * kept for later when more than 50 ms early. startTime is the joining deadline (the renderer
 * counts as ready until it passes even without a frame); lastFrame the realtime of the last
 * released frame.
 */
package app.core;

import android.os.SystemClock;
import android.view.Surface;

public final class ActivityHolder {
    public static final int RELEASE_IMMEDIATELY = 0;
    public static final int RELEASE_AT = 1;
    public static final int DROP = 2;
    public static final int TRY_AGAIN_LATER = 3;

    public Clock clock = Clock.DEFAULT;
    public final FrameRateState frameRateState;
    public boolean active;
    public int mode;
    public boolean renderedFirstFrame;
    public long startTime = -9223372036854775807L;
    public long lastFrame = -9223372036854775807L;
    /** When the first frame was reported rendered, in microseconds of elapsed realtime. */
    public long lastTimestamp = -9223372036854775807L;
    public float playbackSpeed = 1.0f;
    /** The release time (System.nanoTime) of the frame last given RELEASE_AT. */
    public long releaseTimeNs;

    public ActivityHolder(FrameRateState frameRateState) {
        this.frameRateState = frameRateState;
    }

    public final void setSurface(Surface surface) {
        this.frameRateState.setSurface(surface);
        this.mode = Math.min(this.mode, 1);
    }

    public final void setScale(float playbackSpeed) {
        if (playbackSpeed == this.playbackSpeed) {
            return;
        }
        this.playbackSpeed = playbackSpeed;
        this.frameRateState.playbackSpeed = playbackSpeed;
        this.frameRateState.updateSurfaceRate(false);
    }

    public final void setPlaying(boolean playing) {
        this.active = playing;
        this.lastFrame = playing ? Util.msToUs(SystemClock.elapsedRealtime()) : -9223372036854775807L;
        this.frameRateState.active = playing;
        this.frameRateState.updateSurfaceRate(false);
    }

    /** Playback stopped: no joining deadline, no surface rate. */
    public final void release() {
        this.active = false;
        this.startTime = -9223372036854775807L;
        this.frameRateState.active = false;
        this.frameRateState.clear();
    }

    /**
     * Whether the video counts as ready: a rendered first frame when the rest of the renderer is
     * ready, else only until the joining deadline passes.
     */
    public final boolean tryDrop(boolean otherwiseReady) {
        if (otherwiseReady && this.mode == 3) {
            this.startTime = -9223372036854775807L;
            return true;
        }
        if (this.startTime == -9223372036854775807L) {
            return false;
        }
        if (SystemClock.elapsedRealtime() < this.startTime) {
            return true;
        }
        this.startTime = -9223372036854775807L;
        return false;
    }

    public final int getFrameReleaseAction(long presentationTimeUs, long positionUs, long elapsedRealtimeUs) {
        if (this.mode != 3) {
            if (this.mode == 1 || this.active) {
                return RELEASE_IMMEDIATELY;
            }
            return TRY_AGAIN_LATER;
        }
        if (!this.active) {
            return TRY_AGAIN_LATER;
        }
        long earlyUs = (long) ((presentationTimeUs - positionUs) / this.playbackSpeed);
        // The position was read at elapsedRealtimeUs; time has gone on since.
        earlyUs -= Util.msToUs(SystemClock.elapsedRealtime()) - elapsedRealtimeUs;
        if (earlyUs < -30000) {
            return DROP;
        }
        if (earlyUs > 50000) {
            return TRY_AGAIN_LATER;
        }
        this.releaseTimeNs = System.nanoTime() + earlyUs * 1000;
        return RELEASE_AT;
    }

    /** A frame was released to the surface. */
    public final void onFrameReleased() {
        this.lastFrame = Util.msToUs(SystemClock.elapsedRealtime());
        this.frameRateState.frameCount++;
        if (this.mode != 3) {
            this.mode = 3;
            this.renderedFirstFrame = true;
        }
    }
}
