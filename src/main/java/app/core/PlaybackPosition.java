// A position in the media in microseconds, Long.MIN_VALUE when unset; a clip's end is given as one.
package app.core;

public final class PlaybackPosition {
    public final long positionUs;

    public PlaybackPosition(Timestamp timestamp) {
        this.positionUs = timestamp.value;
    }
}
