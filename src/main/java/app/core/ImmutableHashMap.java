/*
 * Read-only map without nulls over one array of keys and values in turn, in the order given. get
 * finds a key through an open-addressed table of entry indices.
 */
package app.core;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Keeps the entries in a flat array, key and value in turn, which fixes the iteration order of
 * entrySet. A separate power-of-two table of entry indices serves lookups by linear probing.
 * Sizing it at more than twice the entry count keeps empty slots, so every probe in get and in the
 * constructor stops. Nulls are refused up front, which lets containsKey rely on get returning
 * null.
 */
public final class ImmutableHashMap extends AbstractMap {
    /**
     * Key i sits at index 2*i and its value at 2*i+1.
     */
    public final transient Object[] keysAndValues;
    public final transient int entryCount;
    /** Entry index for each slot, -1 where empty; at least one slot stays empty. */
    public final transient int[] table;

    /** A read-only copy of map's entries, in its iteration order. */
    public static ImmutableHashMap copyOf(java.util.Map map) {
        // Twice the map's size, because keys and values alternate. A null key or value in map
        // throws in the constructor.
        Object[] keysAndValues = new Object[map.size() * 2];
        int i = 0;
        for (Object entry : map.entrySet()) {
            keysAndValues[i++] = ((java.util.Map.Entry) entry).getKey();
            keysAndValues[i++] = ((java.util.Map.Entry) entry).getValue();
        }
        return new ImmutableHashMap(keysAndValues);
    }

    /** keysAndValues holds key 0, value 0, key 1, value 1, ...; a repeated key throws. */
    public ImmutableHashMap(Object... keysAndValues) {
        // Integer division drops a trailing unpaired element.
        int count = keysAndValues.length / 2;
        // Example: 5 entries give highestOneBit(5) = 4, then 4 << 2 = 16 slots. Zero entries give
        // 4 slots. The table always has more than 2 * count slots.
        int tableSize = Integer.highestOneBit(Math.max(count, 1)) << 2;
        int[] table = new int[tableSize];
        Arrays.fill(table, -1);
        for (int i = 0; i < count; i++) {
            Object key = keysAndValues[2 * i];
            Object value = keysAndValues[2 * i + 1];
            if (key == null || value == null) {
                throw new NullPointerException("null key or value at entry " + i);
            }
            // Probing walks consecutive slots from the hash. The mask wraps the slot at the
            // table's end, so the walk continues from slot 0.
            for (int slot = StringUtils2.smearedHash(key); true; slot++) {
                slot &= tableSize - 1;
                if (table[slot] == -1) {
                    table[slot] = i;
                    break;
                }
                // Only keys met along this probe chain are compared before the empty slot is
                // taken.
                if (keysAndValues[2 * table[slot]].equals(key)) {
                    throw new IllegalArgumentException("Multiple entries with same key: " + key);
                }
            }
        }
        this.keysAndValues = keysAndValues;
        this.entryCount = count;
        this.table = table;
    }

    @Override
    public final Object get(Object key) {
        // A null key returns null without hashing, because no null key is ever stored.
        if (key == null) {
            return null;
        }
        int mask = this.table.length - 1;
        // Uses the same start slot and step as the constructor, so the walk retraces the path that
        // was taken when the key was placed.
        for (int slot = StringUtils2.smearedHash(key); true; slot++) {
            int index = this.table[slot & mask];
            // An empty slot ends the chain, which means the key is absent.
            if (index == -1) {
                return null;
            }
            if (this.keysAndValues[2 * index].equals(key)) {
                return this.keysAndValues[2 * index + 1];
            }
        }
    }

    @Override
    public final boolean containsKey(Object key) {
        // Values are never null, so any non-null result means the key is present.
        return get(key) != null;
    }

    @Override
    public final int size() {
        return this.entryCount;
    }

    @Override
    public final Set keySet() {
        return new ImmutableMapKeySet(this, new ReversedIndexList(this.keysAndValues, 0, this.entryCount));
    }

    @Override
    public final Set entrySet() {
        // Builds a fresh view on each call, backed by the array and not by the probe table.
        return new AbstractSet() {
            @Override
            public Iterator iterator() {
                return new Iterator() {
                    int index;

                    @Override
                    public boolean hasNext() {
                        return this.index < ImmutableHashMap.this.entryCount;
                    }

                    @Override
                    public Object next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        int i = this.index++;
                        // SimpleImmutableEntry makes setValue throw, so the map cannot be changed
                        // through its entries.
                        return new SimpleImmutableEntry(ImmutableHashMap.this.keysAndValues[2 * i],
                                ImmutableHashMap.this.keysAndValues[2 * i + 1]);
                    }
                };
            }

            @Override
            public int size() {
                return ImmutableHashMap.this.entryCount;
            }
        };
    }
}
