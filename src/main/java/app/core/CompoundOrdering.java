/*
 * Combines comparators into one ordering that asks each comparator in turn and stops at the first
 * non-zero answer. Equality, hashing and the string form all derive from the comparator array.
 */
package app.core;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

public final class CompoundOrdering extends ChainedComparator implements Serializable {
    public final Comparator[] comparators;

    public CompoundOrdering(SortComparator sortComparator, SortComparator sortComparator2) {
        super(0);
        // The order matters: the first comparator decides, and the second only breaks ties.
        this.comparators = new Comparator[]{sortComparator, sortComparator2};
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // For example, if the first comparator returns 0 and the second returns -1, the result is
        // -1. If every comparator returns 0, the result is 0.
        for (int i = 0; i < this.comparators.length; i++) {
            int compare = this.comparators[i].compare(obj, obj2);
            if (compare != 0) {
                return compare;
            }
        }
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof CompoundOrdering) {
            return Arrays.equals(this.comparators, ((CompoundOrdering) obj).comparators);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.comparators);
    }

    @Override
    public final String toString() {
        return StringHelper.build(new StringBuilder("Ordering.compound("), Arrays.toString(this.comparators), ")");
    }
}
