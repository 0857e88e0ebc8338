/*
 * Iterates a CombinedIterable: each element of its source goes through first, second turns that
 * into an iterator, and the elements of those iterators come out one after another.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class CombinedIterator implements Iterator, MatchSequence {
    public final CombinedIterable owner;
    public final Iterator outer;
    public Iterator inner;

    public CombinedIterator(CombinedIterable owner) {
        this.owner = owner;
        this.outer = owner.source.iterator();
    }

    /** Moves to the next inner iterator that has elements; false when the source is used up. */
    public final boolean ensureItemIterator() {
        while (this.inner == null || !this.inner.hasNext()) {
            if (!this.outer.hasNext()) {
                this.inner = null;
                return false;
            }
            Object item = this.owner.first.invoke(this.outer.next());
            this.inner = (Iterator) this.owner.second.invoke(item);
        }
        return true;
    }

    @Override
    public final boolean hasNext() {
        return ensureItemIterator();
    }

    @Override
    public final Object next() {
        if (!ensureItemIterator()) {
            throw new NoSuchElementException();
        }
        return this.inner.next();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
