/*
 * The listener of an audio output: the listeners (a PlaybackHandler on the player's thread) that
 * its position and release events go to.
 */
package app.core;

public final class SinkListenerImpl {
    public final PlaybackHandler playbackHandler;

    public SinkListenerImpl(PlaybackHandler playbackHandler) {
        this.playbackHandler = playbackHandler;
    }
}
