/*
 * Static helpers over lists and other iterables: element access, copies, joins and combinations.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

public final class ListUtils {

    private ListUtils() {
    }

    /** The element at index, or null when the index is outside the list. */
    public static <T> T getOrNull(int index, List<? extends T> list) {
        if (index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    public static <T> T getAt(int index, List<? extends T> list) {
        return getOrNull(index, list);
    }

    public static <T> T elementOrNull(int index, List<? extends T> list) {
        return getOrNull(index, list);
    }

    public static <T> T elementOrNull(List<? extends T> list) {
        return firstOrNull(list);
    }

    /** The first element; throws NoSuchElementException when there is none. */
    public static <T> T first(Iterable<? extends T> items) {
        if (items instanceof List) {
            List<? extends T> list = (List<? extends T>) items;
            if (list.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }
            return list.get(0);
        }
        Iterator<? extends T> iterator = items.iterator();
        if (!iterator.hasNext()) {
            throw new NoSuchElementException("Collection is empty.");
        }
        return iterator.next();
    }

    public static <T> T firstElement(Iterable<? extends T> items) {
        return first(items);
    }

    public static <T> T firstOrNull(Iterable<? extends T> items) {
        if (items instanceof List) {
            List<? extends T> list = (List<? extends T>) items;
            return list.isEmpty() ? null : list.get(0);
        }
        Iterator<? extends T> iterator = items.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    /** The last element; throws NoSuchElementException when the list is empty. */
    public static <T> T last(List<? extends T> list) {
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return list.get(list.size() - 1);
    }

    public static <T> T lastOrNull(List<? extends T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static <T> T lastOf(List<? extends T> list) {
        return lastOrNull(list);
    }

    public static <T> T peek(List<? extends T> list) {
        return lastOrNull(list);
    }

    public static <T> T lastElement(List<? extends T> list) {
        return lastOrNull(list);
    }

    /** The first count elements (all when there are fewer). */
    public static <T> List<T> take(Iterable<? extends T> items, int count) {
        if (count < 0) {
            throw new IllegalArgumentException("Requested element count " + count + " is less than zero.");
        }
        ArrayList<T> result = new ArrayList<>();
        if (count == 0) {
            return result;
        }
        for (T item : items) {
            result.add(item);
            if (result.size() == count) {
                break;
            }
        }
        return result;
    }

    /** Every element after the first count. */
    public static <T> List<T> drop(Iterable<? extends T> items, int count) {
        if (count < 0) {
            throw new IllegalArgumentException("Requested element count " + count + " is less than zero.");
        }
        ArrayList<T> result = new ArrayList<>();
        int index = 0;
        for (T item : items) {
            if (index++ >= count) {
                result.add(item);
            }
        }
        return result;
    }

    /** The last 120 elements (all when there are fewer): the newest entries of a capped history. */
    public static <T> List<T> trimToLimit(List<? extends T> list) {
        int size = list.size();
        return new ArrayList<T>(list.subList(Math.max(0, size - 120), size));
    }

    /** The valid indices of the collection, 0 to size - 1. */
    public static IntRange indices(Collection<?> items) {
        return new IntRange(0, items.size() - 1);
    }

    public static <T> List<T> toList(Iterable<? extends T> items) {
        ArrayList<T> result = new ArrayList<>();
        for (T item : items) {
            result.add(item);
        }
        return result;
    }

    public static <T> List<T> copyOf(Iterable<? extends T> items) {
        return toList(items);
    }

    public static <T> List<T> snapshot(Iterable<? extends T> items) {
        return toList(items);
    }

    public static <T> ArrayList<T> toMutableList(Iterable<? extends T> items) {
        ArrayList<T> result = new ArrayList<>();
        for (T item : items) {
            result.add(item);
        }
        return result;
    }

    /** An insertion-ordered set of the elements. */
    public static <T> Set<T> toSet(Iterable<? extends T> items) {
        return toMutableSet(items);
    }

    public static <T> Set<T> asSet(Iterable<? extends T> items) {
        return toMutableSet(items);
    }

    public static <T> Set<T> copy(Iterable<? extends T> items) {
        return toMutableSet(items);
    }

    public static <T> LinkedHashSet<T> toMutableSet(Iterable<? extends T> items) {
        LinkedHashSet<T> result = new LinkedHashSet<>();
        for (T item : items) {
            result.add(item);
        }
        return result;
    }

    public static <T> HashSet<T> newHashSet(Iterable<? extends T> items) {
        HashSet<T> result = new HashSet<>();
        for (T item : items) {
            result.add(item);
        }
        return result;
    }

    /** The elements without repeats, in the order of their first appearance. */
    public static <T> List<T> distinct(Iterable<? extends T> items) {
        return toList(toMutableSet(items));
    }

    /** A new list of the first elements followed by the second ones. */
    /** The items followed by one more element. */
    public static <T> ArrayList<T> plusElement(Iterable<? extends T> items, T element) {
        ArrayList<T> result = new ArrayList<>();
        for (T item : items) {
            result.add(item);
        }
        result.add(element);
        return result;
    }

    public static <T> ArrayList<T> plus(Iterable<? extends T> first, Iterable<? extends T> second) {
        ArrayList<T> result = toMutableList(first);
        for (T item : second) {
            result.add(item);
        }
        return result;
    }

    public static <T> ArrayList<T> merge(Iterable<? extends T> first, Iterable<? extends T> second) {
        return plus(first, second);
    }

    public static <T> ArrayList<T> concat(Iterable<? extends T> first, Iterable<? extends T> second) {
        return plus(first, second);
    }

    /** A new list of the elements followed by one more. */
    public static <T> ArrayList<T> append(Iterable<? extends T> items, T element) {
        ArrayList<T> result = toMutableList(items);
        result.add(element);
        return result;
    }

    /** An insertion-ordered set of the set's elements followed by the others. */
    public static <T> Set<T> combine(Set<? extends T> set, Iterable<? extends T> others) {
        LinkedHashSet<T> result = new LinkedHashSet<>(set);
        for (T item : others) {
            result.add(item);
        }
        return result;
    }

    public static boolean contains(Iterable<?> items, Object element) {
        if (items instanceof Collection) {
            return ((Collection<?>) items).contains(element);
        }
        for (Object item : items) {
            if (Objects.equals(item, element)) {
                return true;
            }
        }
        return false;
    }

    /** Whether any element of candidates is among items. */
    public static boolean containsAny(Iterable<?> items, Iterable<?> candidates) {
        for (Object candidate : candidates) {
            if (contains(items, candidate)) {
                return true;
            }
        }
        return false;
    }

    public static <T> List<T> sortedWith(Iterable<? extends T> items, Comparator<? super T> comparator) {
        List<T> result = toList(items);
        Collections.sort(result, comparator);
        return result;
    }

    /** A copy sorted by the elements' natural order. */
    public static <T extends Comparable<? super T>> List<T> sortedCopy(Iterable<? extends T> items) {
        List<T> result = toList(items);
        Collections.sort(result);
        return result;
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return items.length > 0 ? Arrays.asList(items) : new ArrayList<T>();
    }

    /** The text without leading and trailing whitespace. */
    public static String trim(String text) {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(start, end);
    }

    /** Splits the elements into lists of size elements each; the last may be shorter. */
    public static <T> ArrayList<List<T>> chunked(int size, Iterable<? extends T> items) {
        if (size <= 0) {
            throw new IllegalArgumentException("size " + size + " must be greater than zero.");
        }
        ArrayList<List<T>> result = new ArrayList<>();
        ArrayList<T> chunk = null;
        for (T item : items) {
            if (chunk == null) {
                chunk = new ArrayList<>(size);
            }
            chunk.add(item);
            if (chunk.size() == size) {
                result.add(chunk);
                chunk = null;
            }
        }
        if (chunk != null) {
            result.add(chunk);
        }
        return result;
    }

    /**
     * Joins the elements' texts with the separator. A transform, when given, makes each element's
     * text; otherwise a CharSequence is used as it is and anything else through String.valueOf.
     * The mask only tells which optional arguments the caller left out.
     */
    public static String joinToString(Iterable<?> items, CharSequence separator, ResultCallback2 transform, int mask) {
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (Object item : items) {
            if (++count > 1) {
                builder.append(separator);
            }
            if (transform != null) {
                builder.append((CharSequence) transform.invoke(item));
            } else if (item == null || item instanceof CharSequence) {
                builder.append((CharSequence) item);
            } else if (item instanceof Character) {
                builder.append(((Character) item).charValue());
            } else {
                builder.append(item);
            }
        }
        return builder.toString();
    }

    public static String join(Iterable<?> items, CharSequence separator, ResultCallback2 transform, int mask) {
        return joinToString(items, separator, transform, mask);
    }

    public static String joinWithLimit(Iterable<?> items, CharSequence separator, ResultCallback2 transform, int mask) {
        return joinToString(items, separator, transform, mask);
    }
}
