/*
 * Hands an Iterator straight to BaseIterator, with no added behaviour.
 */
package app.core;

import java.util.Iterator;

public final class IteratorWrapper extends BaseIterator {
    public IteratorWrapper(Iterator iterator) {
        super(iterator);
    }
}
