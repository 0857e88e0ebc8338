/*
 * Reports a fixed playback state to each PlayerListener it receives: 1 if enabled was non-zero at
 * construction, otherwise 0.
 */
package app.core;

public final class ToggleCallback implements Callback {
    public final PlaybackInfo source;
    public final boolean enabled;

    public ToggleCallback(PlaybackInfo source, int enabled) {
        this.source = source;
        this.enabled = enabled != 0;
    }

    @Override
    public final void onResult(Object value) {
        PlayerListener listener = (PlayerListener) value;
        Timeline timeline = source.timeline;
        listener.onPlaybackStateChanged(enabled ? 1 : 0);
    }
}
