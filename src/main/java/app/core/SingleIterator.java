/*
 * Iterator over exactly one value: hasNext stays true until next returns the value, and after that
 * next throws NoSuchElementException.
 */
package app.core;

import java.util.NoSuchElementException;

public final class SingleIterator extends UnmodifiableIterator {
    public final Object value;
    public boolean consumed;

    public SingleIterator(Object value) {
        this.value = value;
    }

    @Override
    public final boolean hasNext() {
        return !this.consumed;
    }

    @Override
    public final Object next() {
        if (this.consumed) {
            throw new NoSuchElementException();
        } else {
            this.consumed = true;
            return this.value;
        }
    }
}
