/*
 * Passes the stored scale to onVolumeChanged of the PlayerListener it is given; any other object
 * fails the cast.
 */
package app.core;

public final class SetScaleAction implements Callback {
    public final float scale;

    public SetScaleAction(float scale) {
        this.scale = scale;
    }

    @Override
    public final void onResult(Object obj) {
        float f = this.scale;
        ((PlayerListener) obj).onVolumeChanged(f);
    }
}
