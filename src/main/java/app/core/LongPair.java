/*
 * Value pair of two longs, equal when both fields match.
 */
package app.core;

public final class LongPair {
    public final long high;
    public final long low;

    public LongPair(long low, long high) {
        this.low = low;
        this.high = high;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof LongPair) {
            LongPair longPair = (LongPair) obj;
            if (this.low == longPair.low && this.high == longPair.high) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Only the low 32 bits of each value reach the hash through the int casts, so pairs
        // differing only in their upper bits collide while still comparing unequal.
        return (((int) this.low) * 31) + ((int) this.high);
    }
}
