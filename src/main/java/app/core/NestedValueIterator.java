/*
 * Iterates every value of an ArrayMultimap by walking the map's entries and, inside each entry,
 * that key's collection. The inner iterator starts empty, so the first next pulls the first entry.
 */
package app.core;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class NestedValueIterator implements Iterator {
  public final ArrayMultimap owner;
  public final Iterator outerIterator;
  public Object currentKey;
  public Collection currentCollection;
  public Iterator innerIterator;

  public NestedValueIterator(ArrayMultimap arrayMultiMap) {
    this.owner = arrayMultiMap;
    this.outerIterator = arrayMultiMap.map.entrySet().iterator();
    this.currentKey = null;
    this.currentCollection = null;
    this.innerIterator = EmptyIterator.INSTANCE;
  }

  @Override
  public final boolean hasNext() {
    // True while either more entries or more values in the current collection remain.
    return this.outerIterator.hasNext() || this.innerIterator.hasNext();
  }

  @Override
  public final Object next() {
    if (!this.innerIterator.hasNext()) {
      Map.Entry nextElement = (Map.Entry) this.outerIterator.next();
      this.currentKey = nextElement.getKey();
      Collection map = (Collection) nextElement.getValue();
      this.currentCollection = map;
      this.innerIterator = map.iterator();
    }
    return this.innerIterator.next();
  }

  @Override
  public final void remove() {
    this.innerIterator.remove();
    Collection element = this.currentCollection;
    Objects.requireNonNull(element);
    if (element.isEmpty()) {
      this.outerIterator.remove();
    }

    this.owner.size--;
  }
}
