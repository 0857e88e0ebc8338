/*
 * The result of a track selection that the player's PlaybackInfo carries: the tracks (a
 * TrackGroups, each group with its type and which tracks are selected).
 */
package app.core;

public final class TrackSelectorResult {
    public final Object tracks;

    public TrackSelectorResult(Object tracks) {
        this.tracks = tracks;
    }
}
