/*
 * Template iterator driven by a small state byte: 0 means nothing computed, 1 means nextValue is
 * ready, 2 means done, and 3 means computing or failed. hasNext and next call the subclass's
 * computeNext on demand. computeNext must either store nextValue and set state 1, or set state 2.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class BaseIterator implements Iterator, MatchSequence {
    public byte state;
    public Object nextValue;
    @Override
    public final boolean hasNext() {
        byte state = this.state;
        if (state != 0) {
            if (state != 1) {
                if (state == 2) return false;
                ExtractorFactory.throwIllegalArgument("hasNext called when the iterator is in the FAILED state.");
                return false;
            }
            return true;
        }
        // State is set to 3 before computeNext. If computeNext throws or leaves it at 3, the next
        // hasNext call reports the FAILED state.
        this.state = 3;
        computeNext();
        return this.state == 1;
    }

    @Override
    public final Object next() {
        byte s = this.state;
        if (s == 1) {
            // Going back to 0 makes the following hasNext or next compute a fresh element, not
            // return the same one again.
            this.state = 0;
            return this.nextValue;
        } else if (s != 2) {
            this.state = 3;
            computeNext();
            if (this.state == 1) {
                this.state = 0;
                return this.nextValue;
            }
        }
        throw new NoSuchElementException();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public abstract void computeNext();
}
