// The natural order of Comparable values as a ChainedComparator; REVERSED puts the greatest first.
package app.core;

import java.io.Serializable;

public final class NaturalOrdering extends ChainedComparator implements Serializable {
    public static final NaturalOrdering NATURAL = new NaturalOrdering();
    public static final ChainedComparator REVERSED = NATURAL.wrap();

    private NaturalOrdering() {
        super(0);
    }

    @Override
    public final int compare(Object first, Object second) {
        first.getClass();
        second.getClass();
        return ((Comparable) first).compareTo(second);
    }
}
