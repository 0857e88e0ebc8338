/*
 * Holds a start offset copied from a StreamOffsetBuilder at construction, next to a shared atomic
 * counter.
 */
package app.core;

import java.util.concurrent.atomic.AtomicLong;

public final class StreamOffset {

    public final long startOffset;

    public StreamOffset(StreamOffsetBuilder builder) {
        this.startOffset = builder.offset;
    }

    public static final AtomicLong nextId = new AtomicLong();
}
