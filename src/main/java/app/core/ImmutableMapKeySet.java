/*
 * Presents the keys of an ImmutableHashMap as a read-only set. Iteration, array copying and list
 * views all go through the ReversedIndexList it is given, while membership and size come from the
 * map.
 */
package app.core;

import java.util.Iterator;

public final class ImmutableMapKeySet extends VersionSet {
    public final transient ImmutableHashMap map;
    public final transient ReversedIndexList asList;

    public ImmutableMapKeySet(ImmutableHashMap map, ReversedIndexList list) {
        this.map = map;
        this.asList = list;
    }

    @Override
    public final ImmutableList asList() {
        return this.asList;
    }

    @Override
    public final int copyInto(int offset, Object[] array) {
        return this.asList.copyInto(offset, array);
    }

    @Override
    public final boolean contains(Object obj) {
        // A key counts as present only when the map returns a non-null value for it.
        return this.map.get(obj) != null;
    }

    @Override
    public final boolean isPartialView() {
        return true;
    }

    @Override
    public final UnmodifiableIterator unmodifiableIterator() {
        return this.asList.listIterator(0);
    }

    @Override
    public final Iterator iterator() {
        return unmodifiableIterator();
    }

    @Override
    public final int size() {
        // The size is the map's entry count, not the list's size, so the two must describe the
        // same keys.
        return this.map.entryCount;
    }
}
