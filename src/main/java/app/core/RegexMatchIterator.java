/*
 * Splits a character sequence into the ranges between successive matches and returns them as
 * IntRange2 values through the Iterator contract. Each advance asks the MatchFinder in
 * source.order for the next match at or after nextStart. It then emits the span from the end of
 * the previous match to that match's start. After the last match, the tail through the end of the
 * sequence is emitted once.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class RegexMatchIterator implements Iterator, MatchSequence {
    public final SortedSource source;
    public int position;
    public int nextStart;
    public IntRange2 current;
    /**
     * -1 means no range is computed yet, 1 means current holds one, and 0 means the iteration is
     * exhausted; hasNext and next call advance only from -1.
     */
    public int state;

    public RegexMatchIterator(SortedSource source) {
        this.source = source;
        this.state = -1;
        this.position = this.nextStart = CommonUtils.clamp(0, 0, ((CharSequence) source.source).length());
    }

    // Computes the next range between matches; state 0 means the iteration is finished.
    public final void advance() {
        final CharSequence string = (CharSequence) source.source;
        if (nextStart < 0) {
            state = 0;
            current = null;
            return;
        } else if (nextStart > string.length()) {
            IntRange2 range = IntRange2.EMPTY;
            current = new IntRange2(position, string.length() - 1, 1);
            nextStart = -1;
        } else {
            // The finder returns a pair of match index and match length, or null when no further
            // match exists; null produces the final tail range.
            Pair2 result = (Pair2) ((MatchFinder) source.order).apply(string, nextStart);
            if (result == null) {
                IntRange2 range = IntRange2.EMPTY;
                current = new IntRange2(position, string.length() - 1, 1);
                nextStart = -1;
            } else {
                final int index = ((Number) result.first).intValue();
                final int length = ((Number) result.second).intValue();
                current = CommonUtils.rangeOf(position, index);
                // An empty match moves nextStart one past it so the finder cannot return the same
                // empty match forever: a match at 1 of length 0 gives position 1 and nextStart 2,
                // while length 1 gives 2 and 2.
                nextStart = (position = index + length) + (length == 0 ? 1 : 0);
            }
        }
        state = 1;
    }

    @Override
    public boolean hasNext() {
        if (state == -1)
            advance();
        return state == 1;
    }

    @Override
    public Object next() {
        IntRange2 result;
        if (state == -1)
            advance();
        if (state == 0)
            throw new NoSuchElementException();
        result = current;
        current = null;
        // Resetting to -1 makes the next hasNext or next compute a fresh range.
        state = -1;
        return (Object)result;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
