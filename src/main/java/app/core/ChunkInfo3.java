/*
 * Immutable pair of a segment list and a duration in microseconds; the no-argument constructor
 * gives duration 0 and a null list.
 */
package app.core;

import java.util.List;

public final class ChunkInfo3 {
    public final List segments;
    public final long durationUs;

    public ChunkInfo3() {
        this(0L, null);
    }

    public final long getDurationUs() {
        return this.durationUs;
    }

    public final List getSegments() {
        return this.segments;
    }

    public ChunkInfo3(long j, List list) {
        this.segments = list;
        this.durationUs = j;
    }
}
