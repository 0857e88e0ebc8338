/*
 * Orders Watch Next rails (ServiceShelf) by where their title stands in the user's tab order;
 * rails whose title is not in it keep their relative order after the ordered ones.
 */
package app.core;

import java.util.Comparator;
import java.util.List;

public final class RailOrderComparator implements Comparator {
    public final List order;
    public final byte kind;

    public RailOrderComparator(List order, byte kind) {
        this.order = order;
        this.kind = kind;
    }

    private int rank(Object shelf) {
        int index = this.order.indexOf(((ServiceShelf) shelf).getTitle());
        return index < 0 ? Integer.MAX_VALUE : index;
    }

    @Override
    public final int compare(Object first, Object second) {
        return Integer.compare(rank(first), rank(second));
    }
}
