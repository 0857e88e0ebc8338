/*
 * Live set view over an ArrayMap: kind 0 exposes its entries and any other kind its keys. Each
 * operation first asks delegateMap(); when that returns a map, the call is passed to its entrySet
 * or keySet. Otherwise it works straight on the ArrayMap's key and value arrays and hash table.
 * Clearing or removing through the view changes the map itself.
 */
package app.core;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class MapCollectionView extends AbstractSet {
    public final byte kind;
    public final ArrayMap backingMap;

    public MapCollectionView(ArrayMap arrayMap, byte b) {
        super();
        this.kind = b;
        this.backingMap = arrayMap;
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final void clear() {
        byte b = this.kind;
        ArrayMap arrayMap = this.backingMap;
        switch (b) {
            case 0:
                arrayMap.clear();
                return;
            default:
                arrayMap.clear();
                return;
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean contains(Object obj) {
        byte b = this.kind;
        ArrayMap arrayMap = this.backingMap;
        switch (b) {
            case 0:
                // A non-null delegateMap() takes over every operation, so the array path below runs
                // only when it is null.
                Map map = arrayMap.delegateMap();
                if (map != null) {
                    return map.entrySet().contains(obj);
                }
                boolean z = false;
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    int indexOf = arrayMap.indexOf(entry.getKey());
                    // An entry is contained only if its key is present and the stored value at
                    // that index matches by MathUtils2.equal; non-entries always give false.
                    if (indexOf != -1 && MathUtils2.equal(arrayMap.valueArray()[indexOf], entry.getValue())) {
                        z = true;
                    }
                }
                return z;
            default:
                return arrayMap.containsKey(obj);
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final Iterator iterator() {
        byte b = this.kind;
        ArrayMap arrayMap = this.backingMap;
        switch (b) {
            case 0:
                Map map = arrayMap.delegateMap();
                if (map != null) {
                    return map.entrySet().iterator();
                }
                // Array-backed iterators: mode 1 yields entries for this view, mode 0 yields keys.
                return new ListValueIterator(arrayMap, (byte) 1);
            default:
                Map map2 = arrayMap.delegateMap();
                if (map2 != null) {
                    return map2.keySet().iterator();
                }
                return new ListValueIterator(arrayMap, (byte) 0);
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean remove(Object obj) {
        boolean z;
        byte b = this.kind;
        ArrayMap arrayMap = this.backingMap;
        switch (b) {
            case 0:
                Map map = arrayMap.delegateMap();
                if (map != null) {
                    return map.entrySet().remove(obj);
                }
                z = false;
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    // With no hash table the map holds nothing to remove, so the result stays
                    // false.
                    if (!arrayMap.isMissingTable()) {
                        int mask = arrayMap.hashSeed();
                        Object key = entry.getKey();
                        Object value = entry.getValue();
                        Object table = arrayMap.table;
                        Objects.requireNonNull(table);
                        // Finds the slot whose key and value both match; -1 means no match and
                        // leaves the map unchanged.
                        int indexOf = CloseableUtils.remove(key, value, mask, table, arrayMap.entryArray(), arrayMap.keyArray(), arrayMap.valueArray());
                        if (indexOf != -1) {
                            // The entry is removed first, then size and modCount are updated.
                            arrayMap.removeEntry(indexOf, mask);
                            arrayMap.size--;
                            arrayMap.modCount += 32;
                            z = true;
                        }
                    }
                }
                return z;
            default:
                Map map2 = arrayMap.delegateMap();
                if (map2 != null) {
                    return map2.keySet().remove(obj);
                }
                return arrayMap.keyIndex(obj) != ArrayMap.NOT_FOUND;
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final int size() {
        byte b = this.kind;
        ArrayMap arrayMap = this.backingMap;
        switch (b) {
            case 0:
                // Both views report the map's own size, since there is one key and one entry per
                // mapping.
                return arrayMap.size();
            default:
                return arrayMap.size();
        }
    }
}
