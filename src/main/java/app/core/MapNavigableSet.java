/*
 * Presents the keys of a NavigableMap owned by a ArrayMultimap as a NavigableSet. Lookups go to
 * the map's key methods. Every range or descending view wraps the matching map view in a new
 * MapNavigableSet with the same owner, so views stay backed by one map. pollFirst and pollLast
 * remove through an iterator, never directly from the map.
 */
package app.core;

import java.util.Iterator;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.SortedMap;
import java.util.SortedSet;

public final class MapNavigableSet extends SortedKeySet implements NavigableSet {
    public final ArrayMultimap owner2;

    public MapNavigableSet(ArrayMultimap backedMultimap, NavigableMap navigableMap) {
        super(backedMultimap, navigableMap);
        this.owner2 = backedMultimap;
    }

    @Override
    public final NavigableMap backingMap() {
        // The cast holds because the constructor is only given a NavigableMap, from the caller or
        // from this class's own view methods.
        return (NavigableMap) (SortedMap) this.backingMap;
    }

    @Override
    public final Object ceiling(Object obj) {
        // ceiling, floor, higher and lower return the nearest key that is ≥, ≤, >, or < the
        // argument respectively, or null when there is none.
        return backingMap().ceilingKey(obj);
    }

    @Override
    public final Iterator descendingIterator() {
        return descendingSet().iterator();
    }

    @Override
    public final NavigableSet descendingSet() {
        // Each call returns a new view over the reversed map, so a second descendingSet gives
        // ascending order again.
        return new MapNavigableSet(this.owner2, backingMap().descendingMap());
    }

    @Override
    public final Object floor(Object obj) {
        return backingMap().floorKey(obj);
    }

    @Override
    public final NavigableSet headSet(Object obj, boolean z) {
        return new MapNavigableSet(this.owner2, backingMap().headMap(obj, z));
    }

    @Override
    public final Object higher(Object obj) {
        return backingMap().higherKey(obj);
    }

    @Override
    public final Object lower(Object obj) {
        return backingMap().lowerKey(obj);
    }

    @Override
    public final Object pollFirst() {
        // Relies on iterator() returning a MultimapIterator. An empty set gives null and removes
        // nothing.
        MultimapIterator multimapIterator = (MultimapIterator) iterator();
        if (!multimapIterator.hasNext()) {
            return null;
        }
        Object next = multimapIterator.next();
        multimapIterator.remove();
        return next;
    }

    @Override
    public final Object pollLast() {
        // Works through the descending view, so its first element is the largest key, and remove
        // takes that key out of the shared map.
        Iterator descendingIterator = descendingIterator();
        if (!descendingIterator.hasNext()) {
            return null;
        }
        Object next = descendingIterator.next();
        descendingIterator.remove();
        return next;
    }

    @Override
    public final NavigableSet subSet(Object obj, boolean z, Object obj2, boolean z2) {
        return new MapNavigableSet(this.owner2, backingMap().subMap(obj, z, obj2, z2));
    }

    @Override
    public final NavigableSet tailSet(Object obj, boolean z) {
        return new MapNavigableSet(this.owner2, backingMap().tailMap(obj, z));
    }

    @Override
    public final SortedSet headSet(Object obj) {
        // The single-argument forms use the SortedSet bounds. With keys {1,2,3}, headSet(2) gives
        // {1}, subSet(1,3) gives {1,2} and tailSet(2) gives {2,3}.
        return headSet(obj, false);
    }

    @Override
    public final SortedSet subSet(Object obj, Object obj2) {
        return subSet(obj, true, obj2, false);
    }

    @Override
    public final SortedSet tailSet(Object obj) {
        return tailSet(obj, true);
    }
}
