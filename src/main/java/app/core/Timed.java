// A seek map handed to a playback handler: one whose times and positions the handler reads.
package app.core;

public interface Timed extends PlaybackSource {
}
