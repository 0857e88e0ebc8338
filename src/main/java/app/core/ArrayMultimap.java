/*
 * A multimap kept as a map from each key to the collection of its values. size counts all values
 * and is kept in step by the key-set, list and entry views that change the map.
 */
package app.core;

import java.util.Collection;
import java.util.Map;

public class ArrayMultimap<K, V> {
    public final Map<K, Collection<V>> map;
    public int size;

    public ArrayMultimap(Map<K, Collection<V>> map) {
        this.map = map;
        for (Collection<V> values : map.values()) {
            this.size += values.size();
        }
    }

    public Map<K, Collection<V>> backingMap() {
        return this.map;
    }

    public void clear() {
        for (Collection<V> values : this.map.values()) {
            values.clear();
        }
        this.map.clear();
        this.size = 0;
    }
}
