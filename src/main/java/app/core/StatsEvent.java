// What the player's analytics listeners are: each gets the engine's events; StatsContainer is the one that collects playback stats.
package app.core;

public interface StatsEvent {
}
