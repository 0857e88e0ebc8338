/*
 * Static builders of insertion-ordered maps from pairs, and map lookups that refuse a missing key.
 */
package app.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public final class MapUtils {

    private MapUtils() {
    }

    /** The capacity a hash map needs to hold size entries without growing. */
    public static int mapCapacity(int size) {
        if (size < 0) {
            return size;
        }
        if (size < 3) {
            return size + 1;
        }
        if (size < 1073741824) {
            return (int) ((size / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    public static int capacity(int size) {
        return mapCapacity(size);
    }

    @SafeVarargs
    public static <K, V> LinkedHashMap<K, V> linkedMapOf(Pair2<? extends K, ? extends V>... pairs) {
        LinkedHashMap<K, V> map = new LinkedHashMap<>(mapCapacity(pairs.length));
        for (Pair2<? extends K, ? extends V> pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    /** An insertion-ordered map of the pairs; a later pair replaces an earlier one's value. */
    @SafeVarargs
    public static <K, V> Map<K, V> mapOf(Pair2<? extends K, ? extends V>... pairs) {
        return linkedMapOf(pairs);
    }

    @SafeVarargs
    public static <K, V> Map<K, V> toMap(Pair2<? extends K, ? extends V>... pairs) {
        return linkedMapOf(pairs);
    }

    public static <K, V> Map<K, V> toMap(Iterable<? extends Pair2<? extends K, ? extends V>> pairs) {
        LinkedHashMap<K, V> map = new LinkedHashMap<>();
        for (Pair2<? extends K, ? extends V> pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    /** A new map of the first map's entries, then the second's (which win on equal keys). */
    public static <K, V> LinkedHashMap<K, V> plus(Map<? extends K, ? extends V> map, Map<? extends K, ? extends V> other) {
        LinkedHashMap<K, V> result = new LinkedHashMap<>(map);
        result.putAll(other);
        return result;
    }

    /** The value for key; throws NoSuchElementException when the map has no such key. */
    public static <K, V> V getValue(Map<K, ? extends V> map, K key) {
        V value = map.get(key);
        if (value == null && !map.containsKey(key)) {
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        }
        return value;
    }

    public static <K, V> V get(Map<K, ? extends V> map, K key) {
        return map.get(key);
    }
}
