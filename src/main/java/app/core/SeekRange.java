/*
 * Bounds how far a seek may land before and after a requested position, and picks the allowed
 * target from two candidate positions. clampSeek builds a window from position minus minOffset to
 * position plus maxOffset, saturating at the long limits. Equality and hashing use both offsets.
 */
package app.core;

public final class SeekRange {
    /**
     * Unbounded before and zero after: any earlier candidate is allowed, but no later one.
     */
    public static final SeekRange UNBOUNDED_BEFORE;
    public static final SeekRange ZERO;
    public final long maxOffset;
    public final long minOffset;

    static {
        SeekRange seekRange = new SeekRange(0L, 0L);
        new SeekRange(Long.MAX_VALUE, Long.MAX_VALUE);
        UNBOUNDED_BEFORE = new SeekRange(Long.MAX_VALUE, 0L);
        new SeekRange(0L, Long.MAX_VALUE);
        ZERO = seekRange;
    }

    public SeekRange(long minOffset, long maxOffset) {
        StringUtils2.check(minOffset >= 0);
        StringUtils2.check(maxOffset >= 0);
        this.minOffset = minOffset;
        this.maxOffset = maxOffset;
    }

    /**
     * Returns position unchanged when both offsets are zero. Otherwise it returns whichever of
     * first and second lies in the window: the closer one when both do, with ties going to first,
     * and lowerBound when neither does. For example, offsets of 1000 and 1000 at position 5000
     * with candidates 4500 and 5800 give 4500.
     */
    public final long clampSeek(long position, long first, long second) {
        long minOffset = this.minOffset;
        long maxOffset = this.maxOffset;
        if (minOffset == 0 && maxOffset == 0) {
            return position;
        }
        long lower = position - minOffset;
        int secondInRange = 1;
        // Saturate on overflow, then treat an overflowed result as unbounded below.
        boolean noOverflow = ((minOffset ^ position) >= 0) | ((position ^ lower) >= 0);
        // minOffset is never negative, so the subtraction can only overflow downward. Such a
        // result saturates and is then set to Long.MIN_VALUE; for example, position Long.MIN_VALUE
        // plus 10 with minOffset 100 gives Long.MIN_VALUE.
        long lowerBound = noOverflow ? lower : ((lower >>> 63) ^ 1L) + Long.MAX_VALUE;
        if ((lowerBound == Long.MIN_VALUE && lower != Long.MIN_VALUE) || (lowerBound == Long.MAX_VALUE && lower != Long.MAX_VALUE)) {
            lowerBound = Long.MIN_VALUE;
        }
        long upperBound = IndexLookup.saturatedAdd(position, maxOffset);
        boolean firstInRange = lowerBound <= first && first <= upperBound;
        if (lowerBound > second || second > upperBound) {
            secondInRange = 0;
        }
        return (firstInRange && secondInRange != 0) ? Math.abs(first - position) <= Math.abs(second - position) ? first : second : firstInRange ? first : secondInRange != 0 ? second : lowerBound;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SeekRange seekRange = (SeekRange) obj;
        return this.minOffset == seekRange.minOffset && this.maxOffset == seekRange.maxOffset;
    }

    @Override
    public final int hashCode() {
        return (((int) this.minOffset) * 31) + ((int) this.maxOffset);
    }
}
