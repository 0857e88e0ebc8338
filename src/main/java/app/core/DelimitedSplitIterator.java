/*
 * Lazy splitting iterator over a CharSequence. Each hasNext finds the next separator matched by
 * the splitter's matcher, trims characters accepted by delimiterMatcher from both ends of the
 * piece, and caches the piece until next takes it. The state field blocks reentry and records
 * whether a piece is pending or the input is exhausted. This lets hasNext be called any number of
 * times before next.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class DelimitedSplitIterator implements Iterator {
    public final AudioSinkOwner splitter;
    /**
     * offset is where the next separator search starts and becomes -1 once the final piece has
     * been cut. limit counts the pieces left before the remainder is returned whole; it starts at
     * Integer.MAX_VALUE.
     */
    public int state = 2;
    public int offset = 0;
    public final CharPredicate delimiterMatcher;
    public int limit;
    public final CharSequence input;
    public String pendingItem;

    public DelimitedSplitIterator(final AudioSinkOwner splitter, final ContextWrapper2 separatorStrategy, final CharSequence input) {
        this.splitter = splitter;
        delimiterMatcher = (CharPredicate) separatorStrategy.value;
        limit = Integer.MAX_VALUE;
        this.input = input;
    }

    @Override
    public final boolean hasNext() {
        // state is set to 4 while a piece is being computed, so a reentrant call fails this check.
        // A result of 3 means no piece is left, and 1 means a piece is pending.
        StringUtils2.checkState(state != 4);
        switch (TextFormat.ordinal(state)) {
            case 2:
                return false;
            case 0:
                return true;
            default:
                state = 4;
                int position = offset;
                String item = null;
                while (true) {
                    int index;
                    int nextStart;
                    if (offset == -1) {
                        state = 3;
                    } else {
                        final CharPredicate charMatcher = (CharPredicate) splitter.value;
                        final CharSequence input = this.input;

                        final int length = input.length();
                        StringUtils2.checkPositionIndex(offset, length);
                        index = -1;
                        for (int d = offset; d < length; ++d) {
                            if (charMatcher.matches(input.charAt(d))) {
                                index = d;
                                break;
                            }
                        }
                        // With no further separator, the piece runs to the end of the input and
                        // offset becomes -1, so the following call ends the iteration.
                        if (index == -1) {
                            index = input.length();
                            nextStart = offset = -1;
                        } else {
                            nextStart = index + 1;
                            offset = nextStart;
                        }
                        if (nextStart == position) {
                            offset = nextStart + 1;
                            if (offset > input.length()) {
                                offset = -1;
                            }
                            continue;
                        }

                        // Example: suppose the splitter matches ',' and delimiterMatcher accepts '
                        // '. The input "a , b" first yields "a", cut at index 2 with its trailing
                        // space trimmed. It then yields "b" with its leading space trimmed, and
                        // the third call finds offset -1 and returns false.
                        while (position < index && delimiterMatcher.matches(input.charAt(position))) {
                            ++position;
                        }

                        while (index > position && delimiterMatcher.matches(input.charAt(index - 1))) {
                            index--;
                        }

                        // When limit reaches 1, the whole rest of the input becomes this piece,
                        // trimmed only at its end, and offset -1 stops further splitting.
                        if (limit == 1) {
                            index = input.length();
                            offset = -1;
                            while (index > position && delimiterMatcher.matches(input.charAt(index - 1))) {
                                --index;
                            }
                        } else {
                            --limit;
                        }

                        item = input.subSequence(position, index).toString();
                    }
                    break;
                }
                this.pendingItem = item;
                if (this.state != 3) {
                    this.state = 1;
                    return true;
                }

                return false;
        }
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        // Setting state here makes the following hasNext compute a new piece instead of reporting
        // the one just handed out.
        state = 2;
        String item = pendingItem;
        pendingItem = null;

        return item;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
