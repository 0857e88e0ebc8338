/*
 * Static collection helpers: copies, sizes for new collections, small builders and joins.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The constructor is protected rather than private, so subclasses can be made. Most methods only
 * forward to ListUtils or CollectionUtils2.
 */
public class CollectionUtils {

    protected CollectionUtils() {
    }

    public static <T> List<T> toList(Iterable<? extends T> items) {
        return ListUtils.toList(items);
    }

    public static <T> ArrayList<T> toMutableList(Iterable<? extends T> items) {
        return ListUtils.toMutableList(items);
    }

    public static <T> Set<T> toSet(Iterable<? extends T> items) {
        return ListUtils.toSet(items);
    }

    public static <T> LinkedHashSet<T> toMutableSet(Iterable<? extends T> items) {
        return ListUtils.toMutableSet(items);
    }

    public static <T> List<T> take(Iterable<? extends T> items, int count) {
        return ListUtils.take(items, count);
    }

    public static <T> List<T> drop(Iterable<? extends T> items, int count) {
        return ListUtils.drop(items, count);
    }

    public static <T> T first(Iterable<? extends T> items) {
        return ListUtils.first(items);
    }

    public static <T> T firstOrNull(Iterable<? extends T> items) {
        return ListUtils.firstOrNull(items);
    }

    public static <T> T lastOrNull(List<? extends T> list) {
        return ListUtils.lastOrNull(list);
    }

    public static <T extends Comparable<? super T>> List<T> sorted(Iterable<? extends T> items) {
        return ListUtils.sortedCopy(items);
    }

    /**
     * All four arguments go to ListUtils unchanged, and the meaning of mask is decided there.
     */
    public static String joinToString(Iterable<?> items, CharSequence separator, ResultCallback2 transform, int mask) {
        return ListUtils.joinToString(items, separator, transform, mask);
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        // With no items, CollectionUtils2.listOf returns Collections.emptyList() instead of a view
        // of the empty array.
        return CollectionUtils2.listOf(items);
    }

    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        // This is a fixed-size view backed by the array. Setting an element writes through to the
        // array, and add or remove throws UnsupportedOperationException.
        return Arrays.asList(items);
    }

    @SafeVarargs
    public static <T> Set<T> setOf(T... items) {
        // Duplicates are dropped and the first-seen order is kept. For example, setOf("a", "b",
        // "a") gives a mutable set iterating a, b.
        return new LinkedHashSet<>(Arrays.asList(items));
    }

    /** The size of a collection, or 10 for any other iterable: a starting capacity for a copy. */
    public static int collectionSizeOrDefault(Iterable<?> items) {
        // An ArrayList of three elements gives 3. Any non-Collection Iterable, including null,
        // gives 10 whatever its length, so the value is only a capacity hint, not a count.
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }

    /**
     * This and the next four methods return exactly what collectionSizeOrDefault returns.
     */
    public static int sizeOrDefault(Iterable<?> items) {
        return collectionSizeOrDefault(items);
    }

    public static int sizeOf(Iterable<?> items) {
        return collectionSizeOrDefault(items);
    }

    public static int sizeHint(Iterable<?> items) {
        return collectionSizeOrDefault(items);
    }

    public static int size(Iterable<?> items) {
        return collectionSizeOrDefault(items);
    }

    public static int collectionSize(Iterable<?> items) {
        return collectionSizeOrDefault(items);
    }

    /** The throwable of a failed result, or null for a success value. */
    public static Throwable asFailure(Object result) {
        // Any object that is not a Failure, null included, gives null. A null return therefore
        // cannot tell a success holding null from any other success.
        return result instanceof Failure ? ((Failure) result).cause : null;
    }

    public static void throwIndexOverflow() {
        // It always throws ArithmeticException and never returns normally.
        CollectionUtils2.throwIndexOverflow();
    }
}
