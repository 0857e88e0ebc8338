/*
 * Holds a sorted copy of a given list, ordered by one shared comparator that the static
 * initializer builds from a ComparatorFactory of kind 13 and NaturalOrdering.
 */
package app.core;

import java.util.List;

public final class SortedItemList {
    public static final SortComparator SORTER;
    public final ImmutableArrayList items;

    static {
        NaturalOrdering sorter = NaturalOrdering.NATURAL;
        ComparatorFactory comparatorFactory = new ComparatorFactory((byte) 13);
        SORTER = new SortComparator(comparatorFactory, sorter);
        IndexedListIterator indexedListIterator = ImmutableList.EMPTY_ITERATOR;
        new SortedItemList(ImmutableArrayList.EMPTY);
        Util.intToStringMaxRadix(0);
        Util.intToStringMaxRadix(1);
    }

    public SortedItemList(List itemList) {
        // Every instance sorts with the same static SORTER.
        this.items = ImmutableList.sorted(SORTER, itemList);
    }
}
