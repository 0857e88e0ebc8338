/*
 * A period that loads ahead of playback: asked to load more, it reports whether it did; it gives
 * the buffered position and the position of its next load, whether it is loading, and may drop
 * buffered data it no longer needs.
 */
package app.core;

public interface PlaybackControl {
    boolean continueLoading(SnapshotKey loadingInfo);

    long getNextLoadPositionUs();

    long getBufferedPositionUs();

    boolean isLoading();

    void reevaluateBuffer(long positionUs);
}
