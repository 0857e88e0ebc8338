// Mutable builder of SnapshotKey, what a period is told when asked to load more: the playback
// position (timestamp, us), the playback speed (scale) and when playback last rebuffered (offset).
package app.core;

public final class MediaLoadDataBuilder {
    public long timestamp;
    public float scale;
    public long offset;

    /** Every value unset; the callers set every field themselves. */
    public MediaLoadDataBuilder(int unused) {
        this.timestamp = -9223372036854775807L;
        this.scale = -3.4028235E38f;
        this.offset = -9223372036854775807L;
    }
}
