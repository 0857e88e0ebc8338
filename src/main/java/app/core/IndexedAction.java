/*
 * Callback that casts each result to PlayerListener and reports a media item transition with the
 * stored target and index; a result of any other type throws ClassCastException.
 */
package app.core;

public final class IndexedAction implements Callback {
    public final PlaybackConfig target;
    public final int index;

    public IndexedAction(PlaybackConfig target, int index) {
        this.target = target;
        this.index = index;
    }

    /* Callback interface implementation */
    @Override
    public final void onResult(Object obj) {
        ((PlayerListener) obj).onPlaybackConfigChanged(this.target, this.index);
    }
}
