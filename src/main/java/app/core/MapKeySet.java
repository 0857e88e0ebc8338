/*
 * Answers queries from the backing map's key set and routes removals so that the multimap's total
 * value count stays correct.
 */
package app.core;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Key set view of a multimap's backing map; removing a key also clears its values.
 */
public class MapKeySet<K, V> extends KeySetBase {
  public final ArrayMultimap<K, V> multimap;
  public final Map<K, Collection<V>> backingMap;

  public MapKeySet(ArrayMultimap<K, V> multimap, Map<K, Collection<V>> backingMap) {
    this.multimap = multimap;
    backingMap.getClass();
    this.backingMap = backingMap;
  }

  @Override
  public void clear() {
    // Removes one key at a time through the iterator rather than clearing backingMap directly, so
    // MultimapIterator handles each removal.
    for (final var iterator = iterator(); iterator.hasNext(); ) {
      iterator.next();
      iterator.remove();
    }
  }

  @Override
  public boolean contains(final Object o) {
    return backingMap.containsKey(o);
  }

  @Override
  public boolean containsAll(final Collection collection) {
    return backingMap.keySet().containsAll(collection);
  }

  @Override
  public boolean equals(final Object object) {
    // Equality and hash follow the backing key set, so this view equals any set holding the same
    // keys.
    return this == object || backingMap.keySet().equals(object);
  }

  @Override
  public int hashCode() {
    return backingMap.keySet().hashCode();
  }

  @Override
  public boolean isEmpty() {
    return backingMap.isEmpty();
  }

  @Override
  public Iterator iterator() {
    final var keyIterator = backingMap.entrySet().iterator();
    return new MultimapIterator(this, keyIterator);
  }

  @Override
  public boolean remove(final Object o) {
    // Empties the removed key's collection and subtracts its size from multimap.size; three values
    // give size − 3 and true. A key mapped to an empty collection is removed but returns false.
    final var collection = (Collection) backingMap.remove(o);
    int count = 0;
    if (collection != null) {
      count = collection.size();
      collection.clear();
      final var multimap = this.multimap;
      multimap.size = multimap.size - count;
    }
    return count > 0;
  }

  @Override
  public int size() {
    return backingMap.size();
  }
}
