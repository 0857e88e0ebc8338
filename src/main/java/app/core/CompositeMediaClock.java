/*
 * Chooses between a standalone clock and the media clock of one enabled renderer. While standalone
 * is true, position comes from the standalone clock and readiness is false. Otherwise both come
 * from the renderer clock, and playback parameters are kept in step on both clocks. The
 * non-standalone paths assume a renderer clock was set by enableRenderer.
 */
package app.core;

public final class CompositeMediaClock implements MediaClock {
    public final PlayerInstance allocator;
    public final StandaloneMediaClock standaloneClock;
    public MediaClock clock;
    public boolean standalone;
    public boolean started;
    public Renderer activeHolder;

    public CompositeMediaClock(PlayerInstance allocator, Clock clock) {
        this.allocator = allocator;
        this.standaloneClock = new StandaloneMediaClock(clock);
        this.standalone = true;
    }

    public final boolean hasSkippedSilenceSinceLastCall() {
        // In standalone mode this is reported as false without asking the standalone clock.
        if (standalone) {
            return false;
        }
        MediaClock clock = this.clock;
        clock.getClass();
        return clock.hasSkippedSilenceSinceLastCall();
    }

    public final void enableRenderer(Renderer renderer) {
        try {
            MediaClock mediaClock = renderer.getMediaClock();
            if (mediaClock != null) {
                // Enabling a renderer whose clock is already active does nothing. A second,
                // different renderer clock is rejected with a Message2 wrapping an
                // IllegalStateException.
                if (mediaClock != this.clock) {
                    if (this.clock != null) {
                        throw new Message2(2, new IllegalStateException("Multiple renderer media clocks enabled."), 1000);
                    }
                    this.clock = mediaClock;
                    this.activeHolder = renderer;
                    PlaybackSpeed playbackParameters = this.standaloneClock.playbackParameters;
                    MediaClock rendererClock = mediaClock;
                    // The new renderer clock inherits the parameters held by the standalone clock,
                    // so switching keeps the current speed.
                    rendererClock.setPlaybackParameters(playbackParameters);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void setPlaybackParameters(PlaybackSpeed playbackParamaters) {
        MediaClock clock = this.clock;
        if (clock != null) {
            clock.setPlaybackParameters(playbackParamaters);
            // The standalone clock stores the value read back from the renderer clock, so both
            // agree even if the renderer adjusted the request.
            playbackParamaters = this.clock.getPlaybackParameters();
        }
        this.standaloneClock.setPlaybackParameters(playbackParamaters);
    }

    @Override
    public final PlaybackSpeed getPlaybackParameters() {
        MediaClock clock = this.clock;
        return clock != null ? clock.getPlaybackParameters() : this.standaloneClock.playbackParameters;
    }

    @Override
    public final long getPositionUs() {
        if (standalone) {
            return standaloneClock.getPositionUs();
        }
        MediaClock clock = this.clock;
        clock.getClass();
        return clock.getPositionUs();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
