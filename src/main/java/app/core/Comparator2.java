/*
 * Several orderings in one Comparator, chosen by kind: 2 orders CueBuilder by cueId, 12 orders
 * PercentileTracker samples by arrival (row), 13 by value (weight), 14 orders Pair3 by its index,
 * 10 orders Comparable values naturally, 15 orders TimestampedValue cues by start time.
 * The arguments are cast without checks, so a list must hold the type its kind expects.
 */
package app.core;

import java.util.Comparator;

public final class Comparator2 implements Comparator {
    public final byte kind;

    public Comparator2(byte kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 2:
                return Integer.compare(((CueBuilder) first).cueId, ((CueBuilder) second).cueId);
            case 12:
                return Integer.compare(((CellPosition) first).row, ((CellPosition) second).row);
            case 13:
                return Float.compare(((CellPosition) first).weight, ((CellPosition) second).weight);
            case 11: {
                // Cached spans, least recently used first; key and position keep distinct spans apart.
                CachedSpan a = (CachedSpan) first;
                CachedSpan b = (CachedSpan) second;
                if (a.lastTouch != b.lastTouch) {
                    return Long.compare(a.lastTouch, b.lastTouch);
                }
                int byKey = a.key.compareTo(b.key);
                return byKey != 0 ? byKey : Long.compare(a.position, b.position);
            }
            case 14:
                return Integer.compare(((Pair3) first).second, ((Pair3) second).second);
            case 15:
                return Long.compare(((TimestampedValue) first).startTimeUs, ((TimestampedValue) second).startTimeUs);
            case 10:
                // A segment's DRM init entries, in their natural order.
                return ((Comparable) first).compareTo(second);
            default:
                // Kinds 3 and 15 order media-part values (track formats, timed cues); they are
                // written with those classes.
                throw new IllegalStateException("Comparator2 kind " + this.kind + " has no ordering yet");
        }
    }
}
