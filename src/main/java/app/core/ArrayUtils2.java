/*
 * Lists from arrays and values, and the last index of a list or an array.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ArrayUtils2 {

    private ArrayUtils2() {
    }

    /** A list view of the array. */
    public static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }

    public static <T> List<T> listOf(T[] array) {
        return array.length == 0 ? Collections.<T>emptyList() : Arrays.asList(array);
    }

    /** The array's elements that are not null, in order. */
    public static <T> List<T> asNullableList(T[] array) {
        List<T> list = new ArrayList<>(array.length);
        for (T item : array) {
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    @SafeVarargs
    public static <T> List<T> toList(T... items) {
        return Collections.unmodifiableList(Arrays.asList(items.clone()));
    }

    public static int lastIndex(List<?> list) {
        return list.size() - 1;
    }

    public static int lastIndex(Object[] array) {
        return array.length - 1;
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }
}
