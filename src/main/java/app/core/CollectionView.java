/*
 * The distinct elements of a BaseCollection, which may hold an element several times, as a set.
 * Removing an element here removes every occurrence of it from the collection.
 */
package app.core;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class CollectionView extends AbstractSet {
    public final BaseCollection elements;

    public CollectionView(BaseCollection elements) {
        this.elements = elements;
    }

    @Override
    public final boolean contains(Object element) {
        return this.elements.contains(element);
    }

    @Override
    public final boolean remove(Object element) {
        return this.elements.removeAll(Collections.singleton(element));
    }

    @Override
    public final int size() {
        return new LinkedHashSet(this.elements).size();
    }

    @Override
    public final Iterator iterator() {
        final Iterator distinct = new LinkedHashSet(this.elements).iterator();
        return new Iterator() {
            Object last;

            @Override
            public boolean hasNext() {
                return distinct.hasNext();
            }

            @Override
            public Object next() {
                this.last = distinct.next();
                return this.last;
            }

            @Override
            public void remove() {
                distinct.remove();
                CollectionView.this.remove(this.last);
            }
        };
    }
}
