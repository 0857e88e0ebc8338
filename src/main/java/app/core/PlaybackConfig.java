/*
 * Holds the immutable settings for one playback item (id, entry, layout, metadata, bootstrap and
 * extra) and compares them by value.
 */
package app.core;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class PlaybackConfig {
    /**
     * Always 0, assigned in the static block.
     */
    public static final int DEFAULT_FIELD;
    public final String id;
    public final MediaEntry2 entry;
    public final LiveConfig layout;
    public final TrackMetadata metadata;
    public final ClippingProperties bootstrap;
    public final EmptyValue extra;

    static {
        DEFAULT_FIELD = 0;
        Timestamp timestamp = new Timestamp();
        List list = Collections.EMPTY_LIST;
        ImmutableArrayList emptyList = ImmutableArrayList.EMPTY;
        ImmutableHashMap emptyMap = new ImmutableHashMap();
        LiveConfigBuilder builder = new LiveConfigBuilder();
        EmptyValue defaultExtra = EmptyValue.INSTANCE;
        new ClippingProperties(timestamp);
        new LiveConfig(builder);
        TrackMetadata emptyMetadata = TrackMetadata.EMPTY;
        Util.bundleKeys(0, 1, 2, 3, 4);
        MediaUtil.fieldKey(5);
    }

    public PlaybackConfig(String id, ClippingProperties bootstrap, MediaEntry2 entry, LiveConfig layout, TrackMetadata metadata, EmptyValue extra) {
        this.id = id;
        this.entry = entry;
        this.layout = layout;
        this.metadata = metadata;
        this.bootstrap = bootstrap;
        this.extra = extra;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaybackConfig)) {
            return false;
        }
        PlaybackConfig playbackConfig = (PlaybackConfig) obj;
        // For equals, id, entry, metadata and extra may be null. bootstrap and layout have equals
        // called on them directly, so they must be non-null.
        if (!Objects.equals(id, playbackConfig.id) || !bootstrap.equals(playbackConfig.bootstrap) || !Objects.equals(entry, playbackConfig.entry) || !layout.equals(playbackConfig.layout) || !Objects.equals(metadata, playbackConfig.metadata) || !Objects.equals(extra, playbackConfig.extra)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // hashCode also needs id, layout, bootstrap and metadata non-null, since only entry is
        // null-checked. extra is left out, which still gives equal objects equal hashes.
        int hash = id.hashCode() * 31;
        MediaEntry2 mediaEntry2 = entry;
        hash = (hash + (mediaEntry2 != null ? mediaEntry2.hashCode() : 0)) * 31;
        hash = (layout.hashCode() + hash) * 31;
        hash = (bootstrap.hashCode() + hash) * 31;
        return (metadata.hashCode() + hash) * 31;
    }
}
