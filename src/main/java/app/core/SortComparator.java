/*
 * Orders values by what a function makes of them, compared with another comparator.
 */
package app.core;

import java.io.Serializable;
import java.util.Comparator;

public final class SortComparator extends ChainedComparator implements Serializable {
    public final CheckedFunction function;
    public final Comparator ordering;

    public SortComparator(CheckedFunction function, Comparator ordering) {
        super(0);
        this.function = function;
        this.ordering = ordering;
    }

    @Override
    public final int compare(Object first, Object second) {
        return this.ordering.compare(this.function.apply(first), this.function.apply(second));
    }
}
