// Walks an ArrayHashMap in slot order: its entries (kind 0, as ArrayMapEntry2) or its keys; remove() takes the last returned one out of the map.
package app.core;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayHashMapIterator implements Iterator {
    public final ArrayHashMap map;
    public final byte kind;
    public int next;
    public int last = -1;
    public int expectedModCount;

    public ArrayHashMapIterator(ArrayHashMap map, byte kind) {
        this.map = map;
        this.kind = kind;
        this.expectedModCount = map.modCount;
    }

    @Override
    public final boolean hasNext() {
        return this.next < this.map.size;
    }

    @Override
    public final Object next() {
        if (this.map.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
        if (this.next >= this.map.size) {
            throw new NoSuchElementException();
        }
        this.last = this.next++;
        return this.kind == 0 ? new ArrayMapEntry2(this.map, this.last) : this.map.keys[this.last];
    }

    @Override
    public final void remove() {
        if (this.last < 0) {
            throw new IllegalStateException("Call next() before removing element from the iterator.");
        }
        if (this.map.modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
        this.map.removeEntryAt(this.last);
        this.next = this.last;
        this.last = -1;
        this.expectedModCount = this.map.modCount;
    }
}
