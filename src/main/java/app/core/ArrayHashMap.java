// A map kept in insertion order in two parallel arrays (keys, values) with a hash index from key to slot; entries and keys are live views (MapViewCollection), and build() makes it read-only.
package app.core;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ArrayHashMap extends AbstractMap implements Map {
    public Object[] keys = new Object[8];
    public Object[] values = new Object[8];
    public int size;
    /** Counts structural changes; entries and iterators made before a change refuse to work after it. */
    public int modCount;
    public boolean readOnly;
    private final HashMap<Object, Integer> index = new HashMap<>();

    /** Makes the map read-only; later writes throw UnsupportedOperationException. */
    public final ArrayHashMap build() {
        this.readOnly = true;
        return this;
    }

    public final void checkIsMutable() {
        if (this.readOnly) {
            throw new UnsupportedOperationException();
        }
    }

    /** Called before a value is written in place (ArrayMapEntry2.setValue). */
    public final void prepareForWrite() {
        checkIsMutable();
    }

    /** The slot of key, or -1 when the map doesn't hold it. */
    public final int findKey(Object key) {
        Integer slot = this.index.get(key);
        return slot == null ? -1 : slot;
    }

    /** Removes the entry in this slot; the later entries move down one slot. */
    public final void removeEntryAt(int slot) {
        checkIsMutable();
        this.index.remove(this.keys[slot]);
        int moved = this.size - slot - 1;
        System.arraycopy(this.keys, slot + 1, this.keys, slot, moved);
        System.arraycopy(this.values, slot + 1, this.values, slot, moved);
        this.size--;
        this.keys[this.size] = null;
        this.values[this.size] = null;
        for (int i = slot; i < this.size; i++) {
            this.index.put(this.keys[i], i);
        }
        this.modCount++;
    }

    /** Whether every element is a Map.Entry whose key this map holds with an equal value. */
    public final boolean containsAllEntries(Collection entries) {
        for (Object item : entries) {
            if (!(item instanceof Map.Entry)) {
                return false;
            }
            Map.Entry entry = (Map.Entry) item;
            int slot = findKey(entry.getKey());
            if (slot < 0 || !StringUtils2.equal(this.values[slot], entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final boolean isEmpty() {
        return this.size == 0;
    }

    @Override
    public final boolean containsKey(Object key) {
        return findKey(key) >= 0;
    }

    @Override
    public final Object get(Object key) {
        int slot = findKey(key);
        return slot < 0 ? null : this.values[slot];
    }

    @Override
    public final Object put(Object key, Object value) {
        checkIsMutable();
        int slot = findKey(key);
        if (slot >= 0) {
            Object old = this.values[slot];
            this.values[slot] = value;
            return old;
        }
        if (this.size == this.keys.length) {
            this.keys = java.util.Arrays.copyOf(this.keys, this.size * 2);
            this.values = java.util.Arrays.copyOf(this.values, this.size * 2);
        }
        this.keys[this.size] = key;
        this.values[this.size] = value;
        this.index.put(key, this.size);
        this.size++;
        this.modCount++;
        return null;
    }

    @Override
    public final Object remove(Object key) {
        checkIsMutable();
        int slot = findKey(key);
        if (slot < 0) {
            return null;
        }
        Object old = this.values[slot];
        removeEntryAt(slot);
        return old;
    }

    @Override
    public final void clear() {
        checkIsMutable();
        java.util.Arrays.fill(this.keys, 0, this.size, null);
        java.util.Arrays.fill(this.values, 0, this.size, null);
        this.index.clear();
        this.size = 0;
        this.modCount++;
    }

    @Override
    public final Set entrySet() {
        return new MapViewCollection(this, (byte) 0);
    }

    @Override
    public final Set keySet() {
        return new MapViewCollection(this, (byte) 1);
    }
}
