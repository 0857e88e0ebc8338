/*
 * Comparison of values that may be null.
 */
package app.core;

public abstract class ComparisonsKt__ComparisonsKt {
    /** Compares a and b in their natural order; null comes before any value. */
    public static int compareValues(Comparable a, Comparable b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }
}
