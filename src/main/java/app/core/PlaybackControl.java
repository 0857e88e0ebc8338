/*
 * Queries playback position, duration and completion, and seeks.
 */
package app.core;

public interface PlaybackControl {
    boolean readFrom(SnapshotKey snapshot);

    long getPosition();

    long getDuration();

    boolean isFinished();

    void seekTo(long position);
}
