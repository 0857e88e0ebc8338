/*
 * A video renderer's sink listener: a frame ready to render wakes the player's playback thread,
 * and a new video size is posted to the player's listeners.
 */
package app.core;

public final class ClockSourceAdapter implements ClockSource {
    public final DismissHelper wakeUp;
    public final CallbackPoster poster;

    public ClockSourceAdapter(DismissHelper wakeUp, CallbackPoster poster) {
        this.wakeUp = wakeUp;
        this.poster = poster;
    }

    @Override
    public final void refresh() {
        this.wakeUp.dispatch();
    }

    @Override
    public final void apply(Scale videoSize) {
        this.poster.postChange(videoSize);
    }
}
