/*
 * The ints from start to endInclusive, step 1, iterated in order; empty when endInclusive < start.
 */
package app.core;

import java.util.Iterator;

/**
 * Holds the same pair twice, as start/endInclusive and as first/last. Only first and last drive
 * emptiness, iteration through IntIterator, equality, hashing and the text form.
 */
public final class IntRange implements Iterable<Integer> {
    public final int start;
    public final int endInclusive;
    public final int first;
    public final int last;

    public IntRange(int start, int endInclusive) {
        this.start = start;
        this.endInclusive = endInclusive;
        this.first = start;
        this.last = endInclusive;
    }

    public final boolean isEmpty() {
        return this.first > this.last;
    }

    @Override
    public final Iterator<Integer> iterator() {
        return new IntIterator(this.first, this.last);
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof IntRange)) {
            return false;
        }
        IntRange range = (IntRange) other;
        // All empty ranges are equal whatever their bounds, so 5..3 equals 9..1.
        return (isEmpty() && range.isEmpty()) || (this.first == range.first && this.last == range.last);
    }

    @Override
    public final int hashCode() {
        // Every empty range hashes to -1 to agree with equals; otherwise 2..7 gives 2 * 31 + 7 =
        // 69.
        return isEmpty() ? -1 : this.first * 31 + this.last;
    }

    @Override
    public final String toString() {
        // Bounds are printed even for an empty range, e.g. "5..3".
        return this.first + ".." + this.last;
    }
}
