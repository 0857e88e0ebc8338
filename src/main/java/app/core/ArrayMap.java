/*
 * Hash map kept in flat arrays: keys, values and entries (each entry's hash prefix and the index
 * of the next entry in its bucket) in insertion order, and table holding each bucket's first entry
 * plus one. modCount keeps log2 of the table size in its low five bits and counts changes in steps
 * of 32. A bucket grown past nine entries moves the whole map into a LinkedHashMap delegate.
 */
package app.core;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ArrayMap extends AbstractMap implements Serializable {
    /** What keyIndex answers for a key that is not in the map. */
    public static final Object NOT_FOUND = new Object();

    public transient Object table;
    public transient int[] entries;
    public transient Object[] keys;
    public transient Object[] values;
    public transient int modCount;
    public transient int size;
    public transient Map delegate;

    public ArrayMap() {
        this.modCount = 2;
    }

    public final boolean isMissingTable() {
        return this.table == null;
    }

    public final Map delegateMap() {
        return this.delegate;
    }

    /** Table size minus one. */
    public final int hashSeed() {
        return (1 << (this.modCount & 31)) - 1;
    }

    public final int[] entryArray() {
        return this.entries;
    }

    public final Object[] keyArray() {
        return this.keys;
    }

    public final Object[] valueArray() {
        return this.values;
    }

    public final void allocArrays() {
        int capacity = 1 << (this.modCount & 31);
        this.table = new int[capacity];
        this.modCount = (this.modCount & ~31) | (31 - Integer.numberOfLeadingZeros(capacity));
        this.entries = new int[capacity];
        this.keys = new Object[capacity];
        this.values = new Object[capacity];
    }

    /** Index of key's entry, or -1. */
    public final int indexOf(Object key) {
        if (this.delegate != null || isMissingTable()) {
            return -1;
        }
        int mask = hashSeed();
        int hash = StringUtils2.smearedHash(key);
        int next = ((int[]) this.table)[hash & mask];
        while (next != 0) {
            int index = next - 1;
            int entry = this.entries[index];
            if ((entry & ~mask) == (hash & ~mask) && StringUtils2.equal(key, this.keys[index])) {
                return index;
            }
            next = entry & mask;
        }
        return -1;
    }

    @Override
    public final Object put(Object key, Object value) {
        if (this.delegate != null) {
            return this.delegate.put(key, value);
        }
        if (isMissingTable()) {
            allocArrays();
        }
        int index = indexOf(key);
        if (index != -1) {
            Object old = this.values[index];
            this.values[index] = value;
            return old;
        }
        int newIndex = this.size;
        if (newIndex + 1 > this.keys.length) {
            int capacity = Math.max(newIndex + 1, this.keys.length * 2);
            this.entries = Arrays.copyOf(this.entries, capacity);
            this.keys = Arrays.copyOf(this.keys, capacity);
            this.values = Arrays.copyOf(this.values, capacity);
        }
        // An entry's next link (index + 1) must fit under the mask.
        if (newIndex + 1 > hashSeed()) {
            resizeTable((hashSeed() + 1) * 2);
        }
        int mask = hashSeed();
        int hash = StringUtils2.smearedHash(key);
        int[] table = (int[]) this.table;
        int bucketLength = 0;
        int next = table[hash & mask];
        if (next == 0) {
            table[hash & mask] = newIndex + 1;
        } else {
            int last;
            do {
                last = next - 1;
                next = this.entries[last] & mask;
                bucketLength++;
            } while (next != 0);
            this.entries[last] = (this.entries[last] & ~mask) | (newIndex + 1);
        }
        this.entries[newIndex] = hash & ~mask;
        this.keys[newIndex] = key;
        this.values[newIndex] = value;
        this.size = newIndex + 1;
        this.modCount += 32;
        if (bucketLength >= 9) {
            LinkedHashMap copy = new LinkedHashMap();
            for (int i = 0; i < this.size; i++) {
                copy.put(this.keys[i], this.values[i]);
            }
            this.delegate = copy;
            this.table = null;
            this.entries = null;
            this.keys = null;
            this.values = null;
        }
        return null;
    }

    /** Rebuilds the table with newSize buckets, a power of two. */
    public final void resizeTable(int newSize) {
        int newMask = newSize - 1;
        int[] table = new int[newSize];
        for (int i = 0; i < this.size; i++) {
            int hash = StringUtils2.smearedHash(this.keys[i]);
            this.entries[i] = (hash & ~newMask) | table[hash & newMask];
            table[hash & newMask] = i + 1;
        }
        this.table = table;
        this.modCount = (this.modCount & ~31) | (31 - Integer.numberOfLeadingZeros(newSize));
    }

    @Override
    public final Object get(Object key) {
        if (this.delegate != null) {
            return this.delegate.get(key);
        }
        int index = indexOf(key);
        return index == -1 ? null : this.values[index];
    }

    @Override
    public final boolean containsKey(Object key) {
        return this.delegate != null ? this.delegate.containsKey(key) : indexOf(key) != -1;
    }

    @Override
    public final Object remove(Object key) {
        if (this.delegate != null) {
            return this.delegate.remove(key);
        }
        Object old = keyIndex(key);
        return old == NOT_FOUND ? null : old;
    }

    /** Removes key's entry and answers its value, or NOT_FOUND. */
    public final Object keyIndex(Object key) {
        if (isMissingTable()) {
            return NOT_FOUND;
        }
        int mask = hashSeed();
        int index = CloseableUtils.remove(key, null, mask, this.table, this.entries, this.keys, null);
        if (index == -1) {
            return NOT_FOUND;
        }
        Object old = this.values[index];
        removeEntry(index, mask);
        this.size--;
        this.modCount += 32;
        return old;
    }

    /**
     * Fills the slot of an entry already unlinked from its bucket with the last entry, relinking
     * that one; the caller lowers size.
     */
    public final void removeEntry(int index, int mask) {
        int last = this.size - 1;
        if (index < last) {
            Object key = this.keys[last];
            this.keys[index] = key;
            this.values[index] = this.values[last];
            this.entries[index] = this.entries[last];
            int[] table = (int[]) this.table;
            int bucket = StringUtils2.smearedHash(key) & mask;
            int next = table[bucket];
            if (next == last + 1) {
                table[bucket] = index + 1;
            } else {
                int at;
                do {
                    at = next - 1;
                    next = this.entries[at] & mask;
                } while (next != last + 1);
                this.entries[at] = (this.entries[at] & ~mask) | (index + 1);
            }
        }
        this.keys[last] = null;
        this.values[last] = null;
        this.entries[last] = 0;
    }

    @Override
    public final void clear() {
        if (this.delegate != null) {
            this.delegate.clear();
            return;
        }
        if (isMissingTable()) {
            return;
        }
        this.modCount += 32;
        Arrays.fill(this.keys, 0, this.size, null);
        Arrays.fill(this.values, 0, this.size, null);
        Arrays.fill(this.entries, 0, this.size, 0);
        Arrays.fill((int[]) this.table, 0);
        this.size = 0;
    }

    @Override
    public final int size() {
        return this.delegate != null ? this.delegate.size() : this.size;
    }

    @Override
    public final Set entrySet() {
        return new MapCollectionView(this, (byte) 0);
    }

    @Override
    public final Set keySet() {
        return new MapCollectionView(this, (byte) 1);
    }

    @Override
    public final Collection values() {
        return new CollectionView2(this, (byte) 1);
    }
}
