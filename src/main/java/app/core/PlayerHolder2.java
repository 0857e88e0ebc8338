/*
 * Gives a player-side helper (such as a ChunkScheduler holding a player setting) the player whose
 * internal handler and listeners it reports changes to.
 */
package app.core;

public final class PlayerHolder2 {
    public final Player player;

    public PlayerHolder2(Player player) {
        this.player = player;
    }
}
