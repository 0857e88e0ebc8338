/*
 * List iterator over the values of one MappedListView. Adds and removes through it keep the
 * multimap's size in step, and the first add to an empty list puts the list back in the map.
 */
package app.core;

import java.util.List;
import java.util.ListIterator;

public final class MappedListIterator extends MultimapIterator implements ListIterator {
    public MappedListIterator(MappedListView view) {
        super(view);
    }

    public MappedListIterator(MappedListView view, int index) {
        super(view, ((List) view.backing).listIterator(index));
    }

    public final ListIterator listDelegate() {
        checkForComodification();
        return (ListIterator) this.delegate;
    }

    @Override
    public final boolean hasPrevious() {
        return listDelegate().hasPrevious();
    }

    @Override
    public final Object previous() {
        return listDelegate().previous();
    }

    @Override
    public final int nextIndex() {
        return listDelegate().nextIndex();
    }

    @Override
    public final int previousIndex() {
        return listDelegate().previousIndex();
    }

    @Override
    public final void set(Object element) {
        listDelegate().set(element);
    }

    @Override
    public final void add(Object element) {
        MappedListView view = (MappedListView) this.owner;
        boolean wasEmpty = view.isEmpty();
        listDelegate().add(element);
        view.owner.size++;
        if (wasEmpty) {
            view.putInMap();
        }
    }
}
