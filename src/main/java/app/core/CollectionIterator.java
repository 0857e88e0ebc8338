/*
 * Iterates another iterator's elements paired with their positions, as IndexedValue.
 */
package app.core;

import java.util.Iterator;

/**
 * Each element of the source iterator is paired with a zero-based counter, so the first next()
 * yields index 0, the second index 1, and so on.
 */
public final class CollectionIterator implements Iterator, MatchSequence {
    /**
     * Only an Iterator can be stored here, through the constructor, so the casts in hasNext and
     * next cannot fail.
     */
    public final Object source;
    public int index;

    public CollectionIterator(Iterator source) {
        this.source = source;
    }

    @Override
    public final boolean hasNext() {
        return ((Iterator) this.source).hasNext();
    }

    @Override
    public final Object next() {
        int index = this.index;
        this.index = index + 1;
        // If the counter has wrapped past Integer.MAX_VALUE to a negative value, this throws
        // before source.next() is called, so that source element is not consumed.
        if (index < 0) {
            throw new ArithmeticException("Index overflow has happened.");
        }
        return new IndexedValue(index, ((Iterator) this.source).next());
    }

    @Override
    public final void remove() {
        // Removal always throws, because the pairs are built on the fly and have no backing
        // storage.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
