/*
 * Iterable built from source and two ConnectionFactory values; each iterator() call returns a new
 * CombinedIterator that reads them from this object.
 */
package app.core;

import java.util.Iterator;

public final class CombinedIterable implements Sequence2 {
    public final ConnectionFactory first;
    public final ConnectionFactory second;
    public final Sequence2 source;

    public CombinedIterable(Sequence2 source, ConnectionFactory first, ConnectionFactory second) {
        this.source = source;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Iterator iterator() {
        return new CombinedIterator(this);
    }
}
