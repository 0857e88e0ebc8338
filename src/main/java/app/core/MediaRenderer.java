// A track selection handed to a period: the formats of its tracks and the one now selected.
package app.core;

public interface MediaRenderer {
    /** The track group the selection's tracks belong to. */
    Options getTrackGroup();

    /** The number of tracks in the selection. */
    int length();

    /** The format of the track at index in the selection. */
    Format peekTrack(int index);

    /** The format of the track now selected. */
    Format currentTrack();
}
