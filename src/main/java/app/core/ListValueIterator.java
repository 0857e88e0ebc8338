/*
 * Iterates an ArrayMap in insertion order: kind 0 gives keys, 1 entries and any other kind values.
 * remove deletes the last element given; a change made around the iterator throws
 * ConcurrentModificationException.
 */
package app.core;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ListValueIterator implements Iterator {
    public final ArrayMap map;
    public final byte kind;
    public int expectedModCount;
    public int currentIndex;
    public int indexToRemove = -1;

    public ListValueIterator(ArrayMap map, byte kind) {
        this.map = map;
        this.kind = kind;
        this.expectedModCount = map.modCount;
    }

    public final void checkForComodification() {
        if (this.map.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
    }

    @Override
    public final boolean hasNext() {
        return this.currentIndex < this.map.size;
    }

    @Override
    public final Object next() {
        checkForComodification();
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int index = this.currentIndex++;
        this.indexToRemove = index;
        switch (this.kind) {
            case 0:
                return this.map.keyArray()[index];
            case 1:
                return new ArrayMapEntry(this.map, index);
            default:
                return this.map.valueArray()[index];
        }
    }

    @Override
    public final void remove() {
        checkForComodification();
        StringUtils2.checkState("no calls to next() since the last call to remove()",
                this.indexToRemove >= 0);
        this.map.keyIndex(this.map.keyArray()[this.indexToRemove]);
        this.expectedModCount = this.map.modCount;
        // The map's last entry moved into the removed slot, which is visited next.
        this.currentIndex = this.indexToRemove;
        this.indexToRemove = -1;
    }
}
