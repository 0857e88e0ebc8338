/*
 * Immutable key built from a MediaLoadDataBuilder's timestamp, offset and scale, copied once at
 * construction. Equality and hashing use all three fields, so two keys built from identical
 * builder values match each other in hash-based collections.
 */
package app.core;

import java.util.Objects;

public final class SnapshotKey {
    public final long timestamp;
    public final long offset;
    public final float scale;

    public SnapshotKey(MediaLoadDataBuilder builder) {
        this.timestamp = builder.timestamp;
        this.scale = builder.scale;
        this.offset = builder.offset;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SnapshotKey)) return false;
        SnapshotKey key = (SnapshotKey) other;
        if (this.timestamp != key.timestamp) return false;
        if (this.scale != key.scale) return false;
        if (this.offset != key.offset) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.timestamp, this.scale, this.offset);
    }
}
