/*
 * Presents one slot of an ArrayHashMap as a Map.Entry, reading key and value by index straight
 * from the map's arrays. The map's modCount is captured at construction and every access compares
 * against it, so an entry becomes unusable once the map changes.
 */
package app.core;

import java.util.ConcurrentModificationException;
import java.util.Map;

public final class ArrayMapEntry2 implements Map.Entry, MatchSequence {
    public final ArrayHashMap map;
    public final int index;
    public final int expectedModCount;

    public ArrayMapEntry2(ArrayHashMap map, int index) {
        this.map = map;
        this.index = index;
        // Snapshot taken once; any later change that bumps modCount makes every accessor throw.
        this.expectedModCount = map.modCount;
    }

    public final void checkForComodification() {
        if (this.map.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException("The backing map has been modified after this entry was obtained.");
        }
    }

    @Override
    public boolean equals(Object other) {
        // getKey and getValue both check modCount, so comparing a stale entry throws rather than
        // returning false.
        if (other instanceof Map.Entry) {
            Map.Entry<?, ?> entry = (Map.Entry) other;
            Object key = entry.getKey();
            Object thisKey = getKey();
            if (StringUtils2.equal(key, thisKey)) {
                Object value = entry.getValue();
                Object thisValue = getValue();
                if (StringUtils2.equal(value, thisValue)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Object getKey() {
        checkForComodification();
        return this.map.keys[this.index];
    }

    @Override
    public Object getValue() {
        checkForComodification();
        Object[] objArr = this.map.values;
        return objArr[this.index];
    }

    @Override
    public int hashCode() {
        // A null key or value hashes as 0, so a null key with a value hashing to 5 gives 5 ^ 0 =
        // 5.
        Object key = getKey();
        int keyHash = key != null ? key.hashCode() : 0;
        Object value = getValue();
        int valueHash = value != null ? value.hashCode() : 0;
        return valueHash ^ keyHash;
    }

    @Override
    public Object setValue(Object value) {
        checkForComodification();
        ArrayHashMap map = this.map;
        // prepareForWrite runs before values is read, so the array written is the one present
        // after that call.
        map.prepareForWrite();
        Object[] objArr = map.values;
        // A missing values array is created with the same length as keys, so index stays in range.
        if (objArr == null) {
            int length = map.keys.length;
            if (length < 0) {
                Failures.illegalArgument("capacity must be non-negative.");
                return null;
            }
            objArr = new Object[length];
            map.values = objArr;
        }
        Object old = objArr[this.index];
        objArr[this.index] = value;
        return old;
    }

    @Override
    public String toString() {
        return getKey() + "=" + getValue();
    }
}
