// The name a player goes by in the load control's per-player buffer sizes; UNSET is a player given no name.
package app.core;

public final class PlayerKey {
    public static final PlayerKey UNSET = new PlayerKey("");

    public final String name;

    public PlayerKey(String name) {
        this.name = name;
    }
}
