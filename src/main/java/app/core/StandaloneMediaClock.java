// A media clock that runs on its own from the engine's Clock: while started, the position moves on from the base position at the playback speed.
package app.core;

public final class StandaloneMediaClock implements MediaClock {
    public final Clock clock;
    public boolean started;
    /** The position when the clock was last started or set, in microseconds. */
    public long baseUs;
    /** Clock.elapsedRealtime() at that moment. */
    public long baseElapsedMs;
    public PlaybackSpeed playbackParameters = PlaybackSpeed.DEFAULT;

    public StandaloneMediaClock(Clock clock) {
        this.clock = clock;
    }

    public void start() {
        if (!this.started) {
            this.baseElapsedMs = this.clock.elapsedRealtime();
            this.started = true;
        }
    }

    public void stop() {
        if (this.started) {
            this.baseUs = getPositionUs();
            this.started = false;
        }
    }

    public void resetPosition(long positionUs) {
        this.baseUs = positionUs;
        if (this.started) {
            this.baseElapsedMs = this.clock.elapsedRealtime();
        }
    }

    @Override
    public long getPositionUs() {
        long positionUs = this.baseUs;
        if (this.started) {
            long elapsedMs = this.clock.elapsedRealtime() - this.baseElapsedMs;
            PlaybackSpeed speed = this.playbackParameters;
            positionUs += speed.speed == 1.0f ? Util.msToUs(elapsedMs) : elapsedMs * speed.speedMillis;
        }
        return positionUs;
    }

    /** A running clock is rebased at its current position first, so the new speed applies from now on. */
    @Override
    public void setPlaybackParameters(PlaybackSpeed parameters) {
        if (this.started) {
            this.baseUs = getPositionUs();
            this.baseElapsedMs = this.clock.elapsedRealtime();
        }
        this.playbackParameters = parameters;
    }

    @Override
    public PlaybackSpeed getPlaybackParameters() {
        return this.playbackParameters;
    }
}
