/*
 * The player's listener on its parts: the renderers report video size, decoder counters and
 * errors to it through a CallbackPoster on the player's thread, the noisy-audio receiver pauses
 * the player through it, and it reaches the player's dispatcher, listeners and chunk queue.
 */
package app.core;

public final class Controller {
    public final Player player;
    /** Posts the renderer reports to the player's thread. */
    public CallbackPoster callbackPoster;
    /** Set once the first frame of the current output was reported. */
    public boolean ready;

    public Controller(Player player) {
        this.player = player;
    }
}
