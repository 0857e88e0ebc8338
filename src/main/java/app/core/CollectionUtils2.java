/*
 * Static builders of lists and sets from arrays, size helpers and the overflow errors of counted loops.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CollectionUtils2 {

    private CollectionUtils2() {
    }

    /** A fixed-size list view of the items. */
    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return items.length > 0 ? Arrays.asList(items) : Collections.<T>emptyList();
    }

    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return Arrays.asList(items);
    }

    @SafeVarargs
    public static <T> List<T> toList(T... items) {
        return listOf(items);
    }

    public static <T> List<T> toIterable(T[] items) {
        return Arrays.asList(items);
    }

    public static <T> List<T> asIterable(T[] items) {
        return Arrays.asList(items);
    }

    @SafeVarargs
    public static <T> ArrayList<T> mutableListOf(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** The items that are not null, in order (the OLED shift's containers, of which the action row may be missing). */
    @SafeVarargs
    public static <T> ArrayList<T> arrayListOf(T... items) {
        ArrayList<T> list = new ArrayList<>(Arrays.asList(items));
        list.removeIf(java.util.Objects::isNull);
        return list;
    }

    /** An insertion-ordered set of the items. */
    @SafeVarargs
    public static <T> Set<T> setOf(T... items) {
        return new LinkedHashSet<>(Arrays.asList(items));
    }

    /** The size of a collection, or 10 for any other iterable. */
    public static int collectionSizeOrDefault(Iterable<?> items) {
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }

    public static int sizeOf(Collection<?> items) {
        return items.size();
    }

    /** The valid indices of the collection, 0 to size - 1. */
    public static IntRange indicesOf(Collection<?> items) {
        return new IntRange(0, items.size() - 1);
    }

    public static int lastIndex(List<?> list) {
        return list.size() - 1;
    }

    public static int getLastIndex(List<?> list) {
        return list.size() - 1;
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }

    public static void throwOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }

    public static void throwCountOverflow() {
        throw new ArithmeticException("Count overflow has happened.");
    }
}
