/*
 * Iterator that hands out another iterator's elements passed through map; remove goes to the
 * other iterator.
 */
package app.core;

import java.util.Iterator;

public abstract class ForwardingIterator implements Iterator {
    public final Iterator delegate;

    public ForwardingIterator(Iterator delegate) {
        delegate.getClass();
        this.delegate = delegate;
    }

    public abstract Object map(Object value);

    @Override
    public final boolean hasNext() {
        return this.delegate.hasNext();
    }

    @Override
    public final Object next() {
        return map(this.delegate.next());
    }

    @Override
    public final void remove() {
        this.delegate.remove();
    }
}
