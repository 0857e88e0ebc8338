/*
 * Maps a track group (of a period's TrackGroupArray or of the player's TrackGroups) to its track
 * type.
 */
package app.core;

public final class TrackTypeOf implements ResultCallback2 {
    @Override
    public final Object invoke(Object group) {
        if (group instanceof TrackGroups.Group) {
            return Integer.valueOf(((TrackGroups.Group) group).type);
        }
        return Integer.valueOf(((Options) group).type);
    }
}
