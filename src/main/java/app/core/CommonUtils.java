/*
 * Small shared helpers: pairs, clamping, index ranges and a size check.
 */
package app.core;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static Pair2 pairOf(Object first, Object second) {
        return new Pair2(first, second);
    }

    /** value limited to min..max; min above max throws IllegalArgumentException. */
    public static int clamp(int value, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max
                    + " is less than minimum " + min + ".");
        }
        return value < min ? min : Math.min(value, max);
    }

    /** The indices from start up to but not including end; empty when end is not above start. */
    public static IntRange2 rangeOf(int start, int end) {
        if (end <= Integer.MIN_VALUE) {
            return IntRange2.EMPTY;
        }
        return new IntRange2(start, end - 1, 1);
    }

    /** Returns value, or throws IllegalArgumentException naming it when it is negative. */
    public static int checkNonNegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
        return value;
    }

    /** True while a settings restore is in progress: profiles are then neither read nor saved. */
    public static boolean isDisabled() {
        return StringUtils2.restorePending;
    }
}
