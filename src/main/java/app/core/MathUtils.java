/*
 * Number helpers: clamps, rounding, hash map capacities; plus reading a whole text and one-element
 * lists.
 */
package app.core;

import java.io.Reader;
import java.util.Collections;
import java.util.List;

/**
 * Static number and list helpers, most forwarding to MathUtils2 or Math: two-sided clamps that
 * throw on an empty range, one-sided bounds, rounding that refuses NaN and saturates at the int
 * limits, hash map capacities, one-element read-only lists and reading a whole text.
 */
public final class MathUtils {

    private MathUtils() {
    }

    public static int clamp(int value, int min, int max) {
        // MathUtils2.clamp throws IllegalArgumentException when min is above max.
        return MathUtils2.clamp(value, min, max);
    }

    public static float clamp(float value, float min, float max) {
        return MathUtils2.clamp(value, min, max);
    }

    public static int clampMin(int value, int min) {
        return Math.max(value, min);
    }

    public static long clampMinLong(long value, long min) {
        return Math.max(value, min);
    }

    public static int coerceAtLeast(int value, int min) {
        return Math.max(value, min);
    }

    public static long coerceAtLeast(long value, long min) {
        return Math.max(value, min);
    }

    public static int coerceAtMost(int value, int max) {
        return Math.min(value, max);
    }

    /** index kept within 0..lastIndex. */
    public static int coerceToIndex(int index, int lastIndex) {
        // An empty list gives lastIndex -1, an empty range, so this throws.
        return MathUtils2.clamp(index, 0, lastIndex);
    }

    public static int roundToInt(float value) {
        return MathUtils2.round(value);
    }

    public static int roundToInt(double value) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        // Out-of-range values saturate, so 3e9 gives Integer.MAX_VALUE; Math.round rounds halves
        // up, so -2.5 gives -2.
        return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : value < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) Math.round(value);
    }

    /** The initial capacity that lets a hash map hold expectedSize entries without a resize. */
    public static int mapCapacity(int expectedSize) {
        if (expectedSize < 0) {
            // A negative size is passed through, so a HashMap constructor given it throws.
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < (1 << 30)) {
            // For 12 entries: 12 / 0.75 + 1 = 17, a capacity whose 0.75 load threshold covers all
            // 12 without a resize.
            return (int) ((expectedSize / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    public static int tableSizeFor(int expectedSize) {
        return mapCapacity(expectedSize);
    }

    public static <T> List<T> listOf(T item) {
        return Collections.singletonList(item);
    }

    public static <T> List<T> singletonList(T item) {
        return Collections.singletonList(item);
    }

    public static String readText(Reader reader) {
        // Reads to the end in 8192-char chunks; the reader is not closed here.
        return MathUtils2.readText(reader);
    }
}
