// The event sent to a player's listeners when the size of the video changes.
package app.core;

public final class ScaleChangeEvent implements Callback {
    public final Scale scale;

    public ScaleChangeEvent(Scale scale) {
        this.scale = scale;
    }

    @Override
    public final void onResult(Object listener) {
        ((PlayerListener) listener).onCuesChanged(this.scale);
    }
}
