// The tracks a track selector maps onto the player's renderers: each renderer's type and its track groups, and the groups no renderer takes.
package app.core;

public final class IndexedBundle {
    public final int rendererCount;
    public final int[] rendererTypes;
    public final TrackGroupArray[] trackGroups;
    public final TrackGroupArray unmappedTrackGroups;

    public IndexedBundle(int[] rendererTypes, TrackGroupArray[] trackGroups, TrackGroupArray unmappedTrackGroups) {
        this.rendererTypes = rendererTypes;
        this.trackGroups = trackGroups;
        this.unmappedTrackGroups = unmappedTrackGroups;
        this.rendererCount = rendererTypes.length;
    }
}
