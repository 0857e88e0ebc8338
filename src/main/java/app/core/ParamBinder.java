/*
 * Callback that passes a fixed index and two PlaybackPositions to whichever PlayerListener it
 * receives.
 */
package app.core;

public final class ParamBinder implements Callback {
    public final int index;

    public final PlaybackPosition model;

    public final PlaybackPosition info;

    public ParamBinder(int index, PlaybackPosition model, PlaybackPosition info) {
        this.index = index;
        this.model = model;
        this.info = info;
    }

    @Override
    public final void onResult(Object object) {
        // Any other object type throws ClassCastException here.
        PlayerListener listener = (PlayerListener) object;
        listener.onPositionDiscontinuity(this.index, this.model, this.info);
    }
}
