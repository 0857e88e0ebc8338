/*
 * Steps through a list of TimedItem2 entries. For each entry it gives a start value, offset plus
 * timestamp, from limit and an end value, offset plus timestamp plus sizeBytes, from current.
 * Iteration starts before the first element, so next must be called before current or limit.
 */
package app.core;

import java.util.List;
import java.util.NoSuchElementException;

public final class SegmentIterator implements Sequence {
    public final long lastIndex;
    public final long offset;
    public long index;
    public final List segments;

    @Override
    public final boolean next() {
        // Returns false once past the end; with an empty list lastIndex is -1, so the first call
        // already returns false.
        ++this.index;
        return this.index <= this.lastIndex;
    }

    @Override
    public final long current() {
        if (this.index < 0L || this.index > this.lastIndex) {
            throw new NoSuchElementException();
        }
        TimedItem2 timedItem2 = (TimedItem2) this.segments.get((int) this.index);
        // Example: offset 1000, timestamp 200 and sizeBytes 50 give 1250 here and 1200 from limit.
        return this.offset + timedItem2.timestamp + timedItem2.sizeBytes;
    }

    @Override
    public final long limit() {
        if (this.index < 0L || this.index > this.lastIndex) {
            throw new NoSuchElementException();
        }
        TimedItem2 timedItem2 = (TimedItem2) this.segments.get((int) this.index);
        return this.offset + timedItem2.timestamp;
    }

    public SegmentIterator(long baseOffset, List segments) {
        this.lastIndex = segments.size() - 1;
        // Starts at -1 so that the first next moves to element 0.
        this.index = -1L;
        this.offset = baseOffset;
        this.segments = segments;
    }

}
