// What a failed playlist load can fall back to: how many locations (pathways) and tracks there are and how many of each are excluded now.
package app.core;

public final class FallbackCounts {
    /** Exclusion of a location, ms. */
    public static final long LOCATION_EXCLUSION_MS = 300000L;
    /** Exclusion of a track, ms. */
    public static final long TRACK_EXCLUSION_MS = 60000L;

    public final boolean locationsEnabled;
    public final int locationCount;
    public final int excludedLocations;
    public final int trackCount;
    public final int excludedTracks;

    public FallbackCounts(boolean locationsEnabled, int locationCount, int excludedLocations, int trackCount, int excludedTracks) {
        this.locationsEnabled = locationsEnabled;
        this.locationCount = locationCount;
        this.excludedLocations = excludedLocations;
        this.trackCount = trackCount;
        this.excludedTracks = excludedTracks;
    }

    /**
     * Type 1 moves to another location, type 2 excludes the failing track, each for the size in
     * ms; null when the failure is a malformed playlist or nothing else is left to move to.
     */
    public final TypedSize selectFallback(LoadFailure failure) {
        // Another location or track serves the same content, so only transfer failures move
        // there; a playlist that can't be parsed stays.
        if (failure.error instanceof ParserException) {
            return null;
        }
        if (locationsEnabled && locationCount - excludedLocations > 1) {
            return new TypedSize(1, LOCATION_EXCLUSION_MS);
        }
        if (trackCount - excludedTracks > 1) {
            return new TypedSize(2, TRACK_EXCLUSION_MS);
        }
        return null;
    }
}
