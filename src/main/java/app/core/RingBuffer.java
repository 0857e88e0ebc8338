/*
 * Fixed-capacity list that keeps the last capacity elements added: a full buffer drops its oldest
 * element on add.
 */
package app.core;

import java.util.AbstractList;
import java.util.Iterator;

public final class RingBuffer extends AbstractList {
    public final Object[] elements;
    public final int capacity;
    public int head;
    public int count;

    public RingBuffer(int capacity) {
        StringUtils2.checkArgument(capacity >= 0);
        this.elements = new Object[capacity];
        this.capacity = capacity;
    }

    @Override
    public final boolean add(Object element) {
        // A buffer of zero capacity refuses every add and returns false; this also keeps the
        // modulo below from dividing by zero.
        if (this.capacity == 0) {
            return false;
        }
        // When full, the new element overwrites the oldest one at head, and head moves on by one.
        // For example, with capacity 3 holding a, b, c and head 0, adding d writes slot 0 and sets
        // head to 1, so get(0) is then b.
        if (this.count == this.capacity) {
            this.elements[this.head] = element;
            this.head = (this.head + 1) % this.capacity;
        } else {
            this.elements[(this.head + this.count) % this.capacity] = element;
            this.count++;
        }
        this.modCount++;
        return true;
    }

    @Override
    public final Object get(int index) {
        StringUtils2.checkElementIndex(index, this.count);
        // Indexes count from the oldest element at head and wrap around the array.
        return this.elements[(this.head + index) % this.capacity];
    }

    @Override
    public final int size() {
        return this.count;
    }

    @Override
    public final Iterator iterator() {
        return new RingBufferIterator(this);
    }
}
