/*
 * Extends a playback source with the byte position where its data ends, a position lookup for a
 * given value, and a track count.
 */
package app.core;

public interface TimeSource extends PlaybackSource {
    long getDataEndPosition();

    long getPositionAt(long j);

    int getTrackCount();
}
