/*
 * Holds the immutable settings for one playback item (id, entry, liveConfiguration, metadata, clippingProperties and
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
    public final LiveConfiguration liveConfiguration;
    public final TrackMetadata metadata;
    public final ClippingProperties clippingProperties;
    public final EmptyValue extra;

    static {
        DEFAULT_FIELD = 0;
        Timestamp timestamp = new Timestamp();
        List list = Collections.EMPTY_LIST;
        ImmutableArrayList emptyList = ImmutableArrayList.EMPTY;
        ImmutableHashMap emptyMap = new ImmutableHashMap();
        LiveConfigurationBuilder builder = new LiveConfigurationBuilder();
        EmptyValue defaultExtra = EmptyValue.INSTANCE;
        new ClippingProperties(timestamp);
        new LiveConfiguration(builder);
        TrackMetadata emptyMetadata = TrackMetadata.EMPTY;
        Util.bundleKeys(0, 1, 2, 3, 4);
        MediaUtil.fieldKey(5);
    }

    public PlaybackConfig(String id, ClippingProperties clippingProperties, MediaEntry2 entry, LiveConfiguration liveConfiguration, TrackMetadata metadata, EmptyValue extra) {
        this.id = id;
        this.entry = entry;
        this.liveConfiguration = liveConfiguration;
        this.metadata = metadata;
        this.clippingProperties = clippingProperties;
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
        // For equals, id, entry, metadata and extra may be null. clippingProperties and liveConfiguration have equals
        // called on them directly, so they must be non-null.
        if (!Objects.equals(id, playbackConfig.id) || !clippingProperties.equals(playbackConfig.clippingProperties) || !Objects.equals(entry, playbackConfig.entry) || !liveConfiguration.equals(playbackConfig.liveConfiguration) || !Objects.equals(metadata, playbackConfig.metadata) || !Objects.equals(extra, playbackConfig.extra)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // hashCode also needs id, liveConfiguration, clippingProperties and metadata non-null, since only entry is
        // null-checked. extra is left out, which still gives equal objects equal hashes.
        int hash = id.hashCode() * 31;
        MediaEntry2 mediaEntry2 = entry;
        hash = (hash + (mediaEntry2 != null ? mediaEntry2.hashCode() : 0)) * 31;
        hash = (liveConfiguration.hashCode() + hash) * 31;
        hash = (clippingProperties.hashCode() + hash) * 31;
        return (metadata.hashCode() + hash) * 31;
    }
}
