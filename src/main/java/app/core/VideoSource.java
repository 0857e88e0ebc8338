/*
 * Contract for a video source: attach to a PlaybackSource, open TrackOutputs by token and media
 * type, then release.
 */
package app.core;

public interface VideoSource {
    void attach(PlaybackSource source);

    void release();

    TrackOutput openStream(int token, int mediaType);
}
