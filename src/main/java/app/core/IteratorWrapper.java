/*
 * Hands an iterator of map entries straight to ReadOnlyIterator, which yields their values.
 */
package app.core;

import java.util.Iterator;

public final class IteratorWrapper extends ReadOnlyIterator {
    public IteratorWrapper(Iterator iterator) {
        super(iterator);
    }
}
