/*
 * List view over a backing list, with iteration done by a MappingListIterator built from this
 * list. Size, emptiness and range removal go straight to the backing list.
 */
package app.core;

import java.io.Serializable;
import java.util.AbstractSequentialList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

public final class WrappedList extends AbstractSequentialList implements Serializable {
    public final List list;
    public final CheckedFunction filter;

    public WrappedList(List list, CheckedFunction transform) {
        Objects.requireNonNull(list);
        this.list = list;
        this.filter = transform;
    }

    @Override
    public final boolean isEmpty() {
        return this.list.isEmpty();
    }

    @Override
    public final ListIterator listIterator(int n) {
        return new MappingListIterator(this, this.list.listIterator(n), (byte) 1);
    }

    @Override
    public final void removeRange(int n, int n2) {
        // Clearing the sublist removes positions n (inclusive) to n2 (exclusive) from the backing
        // list itself.
        this.list.subList(n, n2).clear();
    }

    @Override
    public final int size() {
        return this.list.size();
    }
}
