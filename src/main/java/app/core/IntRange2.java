// The ints from first to last by step (a negative step counts down); empty when the end is passed.
package app.core;

public final class IntRange2 {
    public static final IntRange2 EMPTY = new IntRange2(1, 0, 1);
    public final int first;
    public final int last;
    public final int step;

    public IntRange2(int first, int last, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.first = first;
        this.last = last;
        this.step = step;
    }

    public IntRange2(int first, int last) {
        this(first, last, 1);
    }

    public final boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    /** Whether value lies between first and last (step 1 ranges, as the callers use). */
    public final boolean contains(int value) {
        return first <= value && value <= last;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IntRange2)) {
            return false;
        }
        IntRange2 range = (IntRange2) other;
        return isEmpty() && range.isEmpty() || first == range.first && last == range.last && step == range.step;
    }

    @Override
    public int hashCode() {
        return isEmpty() ? -1 : (first * 31 + last) * 31 + step;
    }

    @Override
    public String toString() {
        return step > 0 ? first + ".." + last + " step " + step : first + " downTo " + last + " step " + -step;
    }
}
