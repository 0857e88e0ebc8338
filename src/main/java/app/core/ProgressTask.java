/*
 * Reports on the player's thread that the audio output started advancing its position, at the
 * given wall-clock time, as analytics event 1010 of the period being read.
 */
package app.core;

public final class ProgressTask implements Runnable {
    public final CallbackPoster poster;
    public final long playoutStartSystemTimeMs;

    public ProgressTask(CallbackPoster poster, long playoutStartSystemTimeMs) {
        this.poster = poster;
        this.playoutStartSystemTimeMs = playoutStartSystemTimeMs;
    }

    @Override
    public final void run() {
        Dispatcher dispatcher = this.poster.listener.player.dispatcher;
        dispatcher.dispatch(dispatcher.currentId(), 1010, new ErrorHandlerCallback((byte) 6));
    }
}
