/*
 * Reacts to every state change of a media source list entry by asking the player to update its playlist.
 */
package app.core;

public final class KeyCommandListener implements StateListener {
    public final MediaSourceList host;

    public KeyCommandListener(MediaSourceList source) {
        this.host = source;
    }

    @Override
    public final void onStateChanged(View2 view, Timeline timeline) {
        // The view and timeline arguments are ignored: the player's pending work message (2) is
        // dropped and a playlist update (22) is asked for.
        HandlerWrapper handler = this.host.transferListener.handler;
        handler.removeMessages(2);
        handler.sendEmptyMessage(22);
    }
}
