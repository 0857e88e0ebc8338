/*
 * An audio output's side that follows the output device: the AudioRouteMonitor it rebuilds its
 * capabilities through.
 */
package app.core;

public final class EventHandler {
    public AudioRouteMonitor route;
}
