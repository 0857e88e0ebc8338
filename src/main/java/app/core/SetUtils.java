/*
 * Static builders of insertion-ordered sets.
 */
package app.core;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SetUtils {

    private SetUtils() {
    }

    @SafeVarargs
    public static <T> Set<T> setOf(T... items) {
        return new LinkedHashSet<>(Arrays.asList(items));
    }

    /** A new set of the set's elements followed by the others. */
    public static <T> LinkedHashSet<T> plus(Set<? extends T> set, Iterable<? extends T> others) {
        LinkedHashSet<T> result = new LinkedHashSet<>(set);
        for (T item : others) {
            result.add(item);
        }
        return result;
    }

    /** A new set of the set's elements and one more. */
    public static <T> LinkedHashSet<T> with(Set<? extends T> set, T element) {
        LinkedHashSet<T> result = new LinkedHashSet<>(set);
        result.add(element);
        return result;
    }

    /** A new set of the set's elements without the given one. */
    public static <T> LinkedHashSet<T> without(Set<? extends T> set, Object element) {
        LinkedHashSet<T> result = new LinkedHashSet<>(set);
        result.remove(element);
        return result;
    }

    /** A new set of the set's elements that are not among the others. */
    public static <T> LinkedHashSet<T> minus(Set<? extends T> set, Iterable<?> others) {
        LinkedHashSet<T> result = new LinkedHashSet<>(set);
        for (Object item : others) {
            result.remove(item);
        }
        return result;
    }
}
