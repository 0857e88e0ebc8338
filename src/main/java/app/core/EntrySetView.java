/*
 * Presents an AsMapView's key-to-collection entries as a set, reading through its map and
 * writing removals to the owning ArrayMultimap. remove deletes a whole key, clears its value
 * collection and lowers the owner's size by its count. removeAll and retainAll try the base
 * implementations first and fall back to per-entry removal or key retention when those throw
 * UnsupportedOperationException.
 */
package app.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/** Entry-set view of a {@link AsMapView}; removals write through to the owning multimap. */
public final class EntrySetView extends KeySetBase {

    public final AsMapView backingMap;

    public EntrySetView(AsMapView backingMap) {
      this.backingMap = backingMap;
    }

    public final Map getBackingMap() {
      return backingMap;
    }

    @Override
    public final void clear() {
      getBackingMap().clear();
    }

    @Override
    public final boolean contains(Object o) {
      Collection entries = backingMap.map.entrySet();
      Objects.requireNonNull(entries);
      // Lookups the entry set rejects by type or null report false instead of throwing.
      try {
        return entries.contains(o);
      } catch (ClassCastException | NullPointerException e) {
        return false;
      }
    }

    @Override
    public final boolean isEmpty() {
      return getBackingMap().isEmpty();
    }

    @Override
    public final Iterator iterator() {
      return new MultimapIterator(backingMap);
    }

    @Override
    public final boolean remove(Object o) {
      // Only entries found by contains go on, so the cast to Map.Entry below holds.
      if (!contains(o)) {
        return false;
      }
      Map.Entry entry = (Map.Entry) o;
      Objects.requireNonNull(entry);
      ArrayMultimap owner = backingMap.multimap;
      Object key = entry.getKey();
      Map map = owner.map;
      Objects.requireNonNull(map);
      Object removed = null;
      try {
        removed = map.remove(key);
      } catch (ClassCastException | NullPointerException e) {
        // A key the map rejects counts as absent.
      }
      Collection values = (Collection) removed;
      if (values != null) {
        int count = values.size();
        // The detached collection is emptied and its size subtracted; example: a key holding 3
        // values lowers size by 3.
        values.clear();
        owner.size -= count;
      }
      // Returns true even when the map removal threw, since contains already found the entry.
      return true;
    }

    @Override
    public final boolean removeAll(Collection c) {
      try {
        Objects.requireNonNull(c);
        return super.removeAll(c);
      } catch (UnsupportedOperationException e) {
        Iterator iterator = c.iterator();
        boolean changed = false;
        while (iterator.hasNext()) {
          changed |= remove(iterator.next());
        }
        return changed;
      }
    }

    @Override
    public final boolean retainAll(Collection c) {
      try {
        Objects.requireNonNull(c);
        return super.retainAll(c);
      } catch (UnsupportedOperationException e) {
        // Fall back to retaining the keys of the matching entries.
        int capacity = c.size();
        // Key-set capacity: sizes 0 to 2 get one extra slot, so 2 becomes 3; larger sizes are
        // divided by 0.75 and rounded up, so 4 becomes 6; from 2^30 upward the maximum int is
        // used.
        if (capacity < 3) {
          CommonUtils.checkNonNegative(capacity, "expectedSize");
          capacity++;
        } else if (capacity < 1073741824) {
          capacity = (int) Math.ceil(capacity / 0.75);
        } else {
          capacity = Integer.MAX_VALUE;
        }
        HashSet keys = new HashSet<>(capacity);
        for (Object o : c) {
          // Only entries present in this view contribute their key; retaining a key then keeps all
          // of its values.
          if (contains(o) && o instanceof Map.Entry) {
            keys.add(((Map.Entry) o).getKey());
          }
        }
        return getBackingMap().keySet().retainAll(keys);
      }
    }

    @Override
    public final int size() {
      return getBackingMap().size();
    }
  }
