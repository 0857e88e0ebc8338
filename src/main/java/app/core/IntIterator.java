/*
 * Iterates the ints first..last in steps of 1; hasNext is kept as a field callers read directly.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Returns last without stepping past it: when value reaches last, hasNext turns off instead of
 * next moving on, so last = Integer.MAX_VALUE never overflows. For (3, 5) nextInt gives 3, 4, 5
 * and then throws.
 */
public final class IntIterator implements Iterator<Integer> {
    public final int last;
    public boolean hasNext;
    public int next;

    public IntIterator(int first, int last) {
        this.last = last;
        this.hasNext = first <= last;
        // An empty range parks next on last, so the first nextInt sees value == last with hasNext
        // already false and throws; (5, 3) throws at once.
        this.next = this.hasNext ? first : last;
    }

    @Override
    public final boolean hasNext() {
        return this.hasNext;
    }

    public final int nextInt() {
        int value = this.next;
        if (value == this.last) {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
        } else {
            this.next = value + 1;
        }
        return value;
    }

    @Override
    public final Integer next() {
        return nextInt();
    }
}
