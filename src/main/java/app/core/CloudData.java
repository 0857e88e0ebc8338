/*
 * The cloud hub snapshot: the profile and the four rails (continue watching, new episodes,
 * bookmarks, new releases), when it was updated, and when each item (by intent URI) was last seen.
 * The empty snapshot has no profile and no items.
 */
package app.core;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class CloudData {
    public final MediaMetadata2 profile;
    public final List continueWatching;
    public final List newEpisodes;
    public final List bookmarks;
    public final List newReleases;
    public final long updatedAt;
    public final Map lastWatchedAt;

    public CloudData(MediaMetadata2 profile, List continueWatching, List newEpisodes, List bookmarks, List newReleases,
            long updatedAt, Map lastWatchedAt) {
        this.profile = profile;
        this.continueWatching = continueWatching;
        this.newEpisodes = newEpisodes;
        this.bookmarks = bookmarks;
        this.newReleases = newReleases;
        this.updatedAt = updatedAt;
        this.lastWatchedAt = lastWatchedAt;
    }

    public CloudData() {
        this(null, EmptyList.INSTANCE, EmptyList.INSTANCE, EmptyList.INSTANCE, EmptyList.INSTANCE, 0L, Collections.emptyMap());
    }

    /** The signed-in profile, or null before the first snapshot. */
    public final MediaMetadata2 current() {
        return profile;
    }

    public final boolean hasContent() {
        return !continueWatching.isEmpty() || !newEpisodes.isEmpty() || !bookmarks.isEmpty() || !newReleases.isEmpty();
    }
}
