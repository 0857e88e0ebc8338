/*
 * A live view over an ArrayHashMap that acts as the map's entry set when kind is 0 and as its key
 * set otherwise. Reads, removals and clear go straight to the backing map, so changes made through
 * the view appear in the map. Adding is always refused. The single-element and bulk removal paths
 * call checkIsMutable on the map first, and iterator builds an ArrayHashMapIterator with the matching kind.
 */
package app.core;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class MapViewCollection extends CountedSet {
    /**
     * Fixed at construction; every method switches on it to choose entry or key behaviour.
     */
    public final byte kind;
    public final ArrayHashMap map;

    public MapViewCollection(ArrayHashMap map, byte kind) {
        super(0);
        this.kind = kind;
        this.map = map;
    }

    @Override
    public final int count() {
        switch (this.kind) {
            case 0:
            default:
                return this.map.size;
            case 1:
                return this.map.size;
        }
    }

    @Override
    public final boolean add(Object obj) {
        switch (this.kind) {
            case 0:
                // In entry mode the argument is cast and null-checked first. A non-entry therefore
                // raises ClassCastException and null raises NullPointerException before the
                // UnsupportedOperationException.
                Map.Entry entry = (Map.Entry) obj;
                entry.getClass();
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final boolean addAll(Collection collection) {
        switch (this.kind) {
            case 0:
                // The collection is null-checked, then the call is refused in both modes.
                collection.getClass();
                throw new UnsupportedOperationException();
            default:
                collection.getClass();
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void clear() {
        switch (this.kind) {
            case 0:
                // Clearing either view empties the backing map itself.
                this.map.clear();
                return;
            default:
                this.map.clear();
                return;
        }
    }

    @Override
    public final boolean contains(Object obj) {
        switch (this.kind) {
            case 0:
                // An entry counts as contained only if its key is present and the stored value
                // equals the entry's value; any object that is not an entry gives false.
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    // findKey returns a negative index when the key is absent.
                    int index = this.map.findKey(entry.getKey());
                    if (index >= 0) {
                        Object[] values = this.map.values;
                        values.getClass();
                        return StringUtils2.areEqual(values[index], entry.getValue());
                    }
                }
                return false;
            default:
                return this.map.containsKey(obj);
        }
    }

    @Override
    public boolean containsAll(Collection collection) {
        switch (this.kind) {
            case 0:
                collection.getClass();
                // Entry mode delegates to the map's containsAllEntries; key mode uses the
                // inherited per-element check.
                return this.map.containsAllEntries(collection);
            default:
                return super.containsAll(collection);
        }
    }

    @Override
    public final boolean isEmpty() {
        switch (this.kind) {
            case 0:
                return this.map.isEmpty();
            default:
                return this.map.isEmpty();
        }
    }

    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                // The iterator gets byte 0 for the entry view and 1 otherwise, so it is built in
                // the same mode as this view.
                return new ArrayHashMapIterator(this.map, (byte) 0);
            default:
                return new ArrayHashMapIterator(this.map, (byte) 1);
        }
    }

    @Override
    public final boolean remove(Object obj) {
        switch (this.kind) {
            case 0:
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    // checkIsMutable runs before the lookup, for any entry argument, whether its
                    // key is present or not.
                    this.map.checkIsMutable();
                    int index = this.map.findKey(entry.getKey());
                    if (index >= 0) {
                        Object[] values = this.map.values;
                        values.getClass();
                        // The entry is removed only if the value also matches; a matching key with
                        // a different value leaves the map unchanged and returns false.
                        if (StringUtils2.areEqual(values[index], entry.getValue())) {
                            this.map.removeEntryAt(index);
                            return true;
                        }
                    }
                }
                return false;
            default:
                this.map.checkIsMutable();
                // Key mode removes by key alone, whatever the value.
                int index = this.map.findKey(obj);
                if (index < 0) {
                    return false;
                }
                this.map.removeEntryAt(index);
                return true;
        }
    }

    @Override
    public final boolean removeAll(Collection collection) {
        switch (this.kind) {
            case 0: {
                ArrayHashMap backingMap = this.map;
                collection.getClass();
                // The map's mutability is checked first, then the inherited removeAll does the
                // work.
                backingMap.checkIsMutable();
                return super.removeAll(collection);
            }
            default: {
                ArrayHashMap backingMap = this.map;
                collection.getClass();
                backingMap.checkIsMutable();
                return super.removeAll(collection);
            }
        }
    }

    @Override
    public final boolean retainAll(Collection collection) {
        switch (this.kind) {
            case 0: {
                ArrayHashMap backingMap = this.map;
                collection.getClass();
                // As with removeAll, mutability is checked first and the inherited retainAll does
                // the work.
                backingMap.checkIsMutable();
                return super.retainAll(collection);
            }
            default: {
                ArrayHashMap backingMap = this.map;
                collection.getClass();
                backingMap.checkIsMutable();
                return super.retainAll(collection);
            }
        }
    }
}
