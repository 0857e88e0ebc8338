/*
 * Declares a stepping contract (current, limit, next) with a shared empty DEFAULT sequence.
 */
package app.core;

public interface Sequence {
    /** A sequence with no items: next returns false at once. */
    Sequence DEFAULT = new SegmentIterator(0L, java.util.Collections.emptyList());

    long current();

    long limit();

    boolean next();
}
