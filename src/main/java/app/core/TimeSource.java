/*
 * Extends a playback source with a duration in microseconds, a position lookup for a given value,
 * and a track count.
 */
package app.core;

public interface TimeSource extends PlaybackSource {
    long getDurationUs();

    long getPositionAt(long j);

    int getTrackCount();
}
