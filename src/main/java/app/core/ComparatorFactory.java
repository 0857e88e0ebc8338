/*
 * Small player events and keys chosen by kind: kinds 5, 7 and 8 are audio output events (track
 * released, presentation ended, more data wanted) that wake the player's playback thread up for
 * the root layout of the output; kind 24 is an analytics event the listeners only take note of;
 * kind 13 gives a cue window's start time as its sort key.
 */
package app.core;

public final class ComparatorFactory implements Callback, CheckedFunction {
    public final byte kind;

    public ComparatorFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void onResult(Object listener) {
        switch (this.kind) {
            case 5:
            case 7:
            case 8: {
                StoreHolder holder = (StoreHolder) listener;
                Model model = holder.store;
                if (holder == model.rootLayout && model.owner != null) {
                    Controller controller = (Controller) model.owner.target;
                    controller.player.internalPlayer.handler.sendEmptyMessage(2);
                }
                return;
            }
            default:
                ((StatsEvent) listener).getClass();
        }
    }

    @Override
    public final Object apply(Object value) {
        return Long.valueOf(((PlaybackWindow) value).startUs);
    }
}
