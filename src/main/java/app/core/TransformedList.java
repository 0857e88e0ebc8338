/*
 * Live read-only view of a random-access list with each element passed through mapper on reading.
 */
package app.core;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public final class TransformedList extends AbstractList implements RandomAccess, Serializable {
    public final List list;
    public final CheckedFunction mapper;

    public TransformedList(List list, CheckedFunction mapper) {
        // Calling getClass throws NullPointerException when list is null, so a null list fails
        // here rather than on first read.
        list.getClass();
        this.list = list;
        this.mapper = mapper;
    }

    @Override
    public final Object get(int index) {
        // Mapping runs on every get, so nothing is cached and each read reflects the backing
        // list's current element.
        return this.mapper.apply(this.list.get(index));
    }

    @Override
    public final ListIterator listIterator(int index) {
        // Iteration wraps the backing list's own iterator, starting from the same index.
        return new MappingListIterator(this, this.list.listIterator(index), (byte) 0);
    }

    @Override
    public final int size() {
        // Size follows the backing list, so the view grows and shrinks with it.
        return this.list.size();
    }
}
