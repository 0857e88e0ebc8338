/*
 * Holds a start offset copied from an OffsetSource at construction, next to a shared atomic
 * counter.
 */
package app.core;

import java.util.concurrent.atomic.AtomicLong;

public final class StreamOffset {

    public final long startOffset;

    public StreamOffset(OffsetSource builder) {
        this.startOffset = builder.offset;
    }

    public static final AtomicLong nextId = new AtomicLong();
}
