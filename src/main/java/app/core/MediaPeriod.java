/*
 * Contract for a media period: prepare it with a callback and start position, select tracks into
 * sample streams, seek and adjust seeks, discard buffered data, and report buffered position and
 * track groups. release does nothing by default.
 */
package app.core;

public interface MediaPeriod extends PlaybackControl {

    default void release() {
    }

    void prepare(ObservableSource callback, long positionUs);

    long readDiscontinuity();

    long getBufferedPositionUs();

    TrackGroupArray getTrackGroups();

    void maybeThrowPrepareError();

    long selectTracks(MediaRenderer[] renderers, boolean[] retainFlags, SampleStream[] streams, boolean[] resetFlags, long positionUs);

    long seekToUs(long positionUs);

    void discardBuffer(long positionUs);

    long getAdjustedSeekPositionUs(long positionUs, SeekRange seekRange);
}
