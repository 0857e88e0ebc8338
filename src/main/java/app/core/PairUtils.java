/*
 * Builds a Pair2 from two values, the short form used by the map and list builders.
 */
package app.core;

public final class PairUtils {

    private PairUtils() {
    }

    public static <A, B> Pair2<A, B> pair(A first, B second) {
        return new Pair2<>(first, second);
    }
}
