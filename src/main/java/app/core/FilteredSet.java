/*
 * Presents the elements of a backing collection that satisfy a predicate as a live Set view.
 * Nothing is copied: every query walks source and applies predicate again, so results follow later
 * changes to source. Writes go straight through to source. add and addAll first pass each
 * predicate result to StringUtils2.checkArgument. The removal methods only ever touch elements
 * that match the predicate and leave the rest of source in place. iterator() wraps the source
 * iterator in a FilterIterator, and both toArray methods rely on that.
 */
package app.core;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;
import java.util.Set;

public class FilteredSet extends AbstractCollection implements Set {
    public final Collection source;
    public final Predicate predicate;

    public FilteredSet(Collection collection, Predicate predicate) {
        this.source = collection;
        this.predicate = predicate;
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean add(Object obj) {
        StringUtils2.checkArgument(this.predicate.apply(obj));
        return this.source.add(obj);
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean addAll(Collection collection) {
        // Every element is checked before source.addAll runs, so all checks happen ahead of any
        // insertion.
        for (Object obj : collection) {
            StringUtils2.checkArgument(this.predicate.apply(obj));
        }
        return this.source.addAll(collection);
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final void clear() {
        // Removes only the elements that match predicate; elements of source that fail it stay.
        Iterable iterable = this.source;
        boolean z = iterable instanceof RandomAccess;
        Predicate predicate = this.predicate;
        // For random-access lists, kept elements are compacted toward the front in one pass and
        // the tail is cut off. For example, [1,2,3,4] with an even-number predicate sets 3 at
        // index 1 and ends with size 2, so subList(2,4).clear() leaves [1,3].
        if (z && (iterable instanceof List)) {
            List list = (List) iterable;
            int size = 0;
            for (int i = 0; i < list.size(); i++) {
                Object obj = list.get(i);
                if (!predicate.apply(obj)) {
                    // Writing only when i > size skips the set call while nothing has been dropped
                    // yet.
                    if (i > size) {
                        try {
                            list.set(size, obj);
                        } catch (UnsupportedOperationException | IllegalArgumentException e) {
                            // If the list rejects set, the write position size and read position i
                            // go to CloseableUtils.fallbackRemove, and this method stops here.
                            CloseableUtils.fallbackRemove(list, predicate, size, i);
                            return;
                        }
                    }
                    size++;
                }
            }
            list.subList(size, list.size()).clear();
            return;
        }
        // Other sources are walked with their own iterator, and matching elements are dropped
        // through its remove.
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            if (predicate.apply(it.next())) {
                it.remove();
            }
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean contains(Object obj) {
        Collection collection = this.source;
        // getClass() throws NullPointerException if source is null, before contains is attempted.
        collection.getClass();
        boolean contained = false;
        // A ClassCastException or NullPointerException from source.contains counts as not
        // contained rather than reaching the caller.
        try {
            contained = collection.contains(obj);
        } catch (ClassCastException | NullPointerException unused) {
        }
        // An element present in source still belongs to the view only if the predicate accepts it.
        if (contained) {
            return this.predicate.apply(obj);
        }
        return false;
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean containsAll(Collection collection) {
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            if (!contains(it.next())) {
                return false;
            }
        }
        return true;
    }

    @Override // java.util.Collection, java.util.Set
    public final boolean equals(Object obj) {
        // Equality and hashing both delegate to MathUtils2, with this view passed as the set.
        return MathUtils2.equalsImpl(this, obj);
    }

    @Override // java.util.Collection, java.util.Set
    public final int hashCode() {
        return MathUtils2.hashCodeImpl(this);
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean isEmpty() {
        // Stops at the first element the predicate accepts, so a match near the front makes this
        // cheaper than a full size() count.
        Iterator it = this.source.iterator();
        int index = 0;
        while (true) {
            boolean hasNext = it.hasNext();
            Predicate predicate = this.predicate;
            if (hasNext) {
                Object next = it.next();
                if (!predicate.apply(next)) {
                    index++;
                    continue;
                }
            } else {
                index = -1;
            }
            // -1 means no element matched the predicate
            return index == -1;
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.lang.Iterable
    public final Iterator iterator() {
        Iterator it = this.source.iterator();
        it.getClass();
        return new FilterIterator(it, this.predicate);
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean remove(Object obj) {
        // contains runs first, so an element present in source but rejected by the predicate is
        // left in place and false is returned.
        return contains(obj) && this.source.remove(obj);
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean removeAll(Collection collection) {
        Iterator it = this.source.iterator();
        boolean removed = false;
        while (it.hasNext()) {
            Object next = it.next();
            // Only elements the view contains are candidates; an element of collection that is in
            // source but fails predicate is not removed.
            if (this.predicate.apply(next) && collection.contains(next)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean retainAll(Collection collection) {
        Iterator it = this.source.iterator();
        boolean removed = false;
        while (it.hasNext()) {
            Object next = it.next();
            // Elements outside the filter are kept even when collection lacks them, since they are
            // not part of this view.
            if (this.predicate.apply(next) && !collection.contains(next)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final int size() {
        int i = 0;
        for (Object obj : this.source) {
            if (this.predicate.apply(obj)) {
                i++;
            }
        }
        return i;
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final Object[] toArray() {
        Iterator it = iterator();
        ArrayList arrayList = new ArrayList();
        while (true) {
            // The cast holds because iterator() always returns a FilterIterator.
            FilterIterator filterIterator = (FilterIterator) it;
            if (!filterIterator.hasNext()) {
                return arrayList.toArray();
            }
            arrayList.add(filterIterator.next());
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final Object[] toArray(Object[] objArr) {
        Iterator it = iterator();
        ArrayList arrayList = new ArrayList();
        while (true) {
            FilterIterator filterIterator = (FilterIterator) it;
            if (!filterIterator.hasNext()) {
                // The collected elements are copied with ArrayList.toArray(objArr), which follows
                // the standard contract for objArr's runtime type and length.
                return arrayList.toArray(objArr);
            }
            arrayList.add(filterIterator.next());
        }
    }
}
