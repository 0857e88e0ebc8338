package app.core;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedSet;

public final class FilteredSortedSet extends FilteredSet implements SortedSet {
    public FilteredSortedSet(Collection collection, Predicate predicate) {
        super(collection, predicate);
    }

    @Override // java.util.SortedSet
    public final Comparator comparator() {
        return ((SortedSet) this.source).comparator();
    }

    @Override // java.util.SortedSet
    public final Object first() {
        Iterator it = this.source.iterator();
        if (it != null) {
            while (it.hasNext()) {
                Object next = it.next();
                if (this.predicate.apply(next)) {
                    return next;
                }
            }
            throw new NoSuchElementException();
        }
        throw new NullPointerException();
    }

    @Override // java.util.SortedSet
    public final SortedSet headSet(Object obj) {
        return new FilteredSortedSet(((SortedSet) this.source).headSet(obj), this.predicate);
    }

    @Override // java.util.SortedSet
    public final Object last() {
        SortedSet set = (SortedSet) this.source;
        while (true) {
            Object last = set.last();
            if (this.predicate.apply(last)) {
                return last;
            }
            set = set.headSet(last);
        }
    }

    @Override // java.util.SortedSet
    public final SortedSet subSet(Object obj, Object obj2) {
        return new FilteredSortedSet(((SortedSet) this.source).subSet(obj, obj2), this.predicate);
    }

    @Override // java.util.SortedSet
    public final SortedSet tailSet(Object obj) {
        return new FilteredSortedSet(((SortedSet) this.source).tailSet(obj), this.predicate);
    }
}
