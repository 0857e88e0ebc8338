/*
 * Wraps a Comparator2 so it can act as a serializable ChainedComparator. Comparisons, hash code
 * and string form are all delegated to the wrapped comparator.
 */
package app.core;

import java.io.Serializable;

public final class ComparatorWrapper extends ChainedComparator implements Serializable {

    public final Comparator2 comparator;

    public ComparatorWrapper(Comparator2 comparator) {
        super(0);
        this.comparator = comparator;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        return this.comparator.compare(obj, obj2);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ComparatorWrapper) {
            // Two wrappers are equal only when they hold the same comparator instance. Equal but
            // distinct comparators still make unequal wrappers.
            return this.comparator == ((ComparatorWrapper) obj).comparator;
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.comparator.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        return this.comparator.toString();
    }
}
