/*
 * Holds a sorted copy of a given list, ordered by one shared comparator that the static
 * initializer builds from a ComparatorFactory of kind 13 and DefaultSorter.
 */
package app.core;

import java.util.List;

public final class SortedItemList {
    public static final SortComparator SORTER;
    public final ItemArrayList items;

    static {
        DefaultSorter sorter = DefaultSorter.INSTANCE;
        ComparatorFactory comparatorFactory = new ComparatorFactory((byte) 13);
        SORTER = new SortComparator(comparatorFactory, sorter);
        IndexedListIterator indexedListIterator = ItemListBase.EMPTY_ITERATOR;
        new SortedItemList(ItemArrayList.EMPTY);
        KeyUtils.indexKey(0);
        KeyUtils.indexKey(1);
    }

    public SortedItemList(List itemList) {
        // Every instance sorts with the same static SORTER.
        this.items = ItemListBase.sortedCopyOf(SORTER, itemList);
    }
}
