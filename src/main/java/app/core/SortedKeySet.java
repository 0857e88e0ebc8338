/*
 * Presents the keys of a SortedMap as a SortedSet. Comparator, first and last are delegated to the
 * map. The head, tail and sub range views wrap the map's own range maps in new instances that
 * share the same owner, so every view stays backed by the original map.
 */
package app.core;

import java.util.Comparator;
import java.util.SortedMap;
import java.util.SortedSet;

public class SortedKeySet extends MapKeySet implements SortedSet {
   public final ArrayMultimap owner;

   public SortedKeySet(ArrayMultimap owner, SortedMap map) {
      super(owner, map);
      this.owner = owner;
   }

   /**
    * The cast holds because the constructor only accepts a SortedMap.
    */
   public SortedMap backingMap() {
      return (SortedMap)this.backingMap;
   }

   @Override
   public final Comparator comparator() {
      return this.backingMap().comparator();
   }

   /**
    * On an empty map, first and last throw NoSuchElementException, following the SortedMap
    * contract.
    */
   @Override
   public final Object first() {
      return this.backingMap().firstKey();
   }

   @Override
   public SortedSet headSet(Object toKey) {
      SortedMap map = this.backingMap().headMap(toKey);
      ArrayMultimap owner = this.owner;
      return new SortedKeySet(owner, map);
   }

   @Override
   public final Object last() {
      return this.backingMap().lastKey();
   }

   @Override
   public SortedSet subSet(Object fromKey, Object toKey) {
      SortedMap map = this.backingMap().subMap(fromKey, toKey);
      ArrayMultimap owner = this.owner;
      return new SortedKeySet(owner, map);
   }

   @Override
   public SortedSet tailSet(Object fromKey) {
      SortedMap map = this.backingMap().tailMap(fromKey);
      ArrayMultimap owner = this.owner;
      return new SortedKeySet(owner, map);
   }
}
