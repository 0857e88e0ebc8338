/*
 * One iterator type serves three multimap views, and kind selects the behavior. Kind 0 walks
 * AsMapView entries and wraps each one. Kind 1 walks MapKeySet keys. Kind 2 walks the values of
 * one MappedListView. lastReturned holds a different thing per kind: the last value collection,
 * the last entry, or the view's backing collection. Every remove keeps the multimap's total count
 * field size in step.
 */
package app.core;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class MultimapIterator implements Iterator {
    public final Object owner;
    public final Iterator delegate;
    public Object lastReturned;
    public final byte kind;

    /**
     * Kind 2 keeps the backing collection in lastReturned so checkForComodification can tell when
     * the view has been given a different collection. A List gets a listIterator.
     */
    public MultimapIterator(MappedListView mappedListView) {
        this.kind = (byte) 2;
        this.owner = mappedListView;
        Collection collection = mappedListView.backing;
        this.lastReturned = collection;
        if (collection instanceof List) {
            this.delegate = ((List) collection).listIterator();
        } else {
            this.delegate = collection.iterator();
        }
    }

    public MultimapIterator(AsMapView asMapView) {
        this.kind = (byte) 0;
        this.owner = asMapView;
        delegate = asMapView.map.entrySet().iterator();
    }

    public MultimapIterator(MapKeySet keySet, Iterator it) {
        this.kind = (byte) 1;
        this.delegate = it;
        this.owner = keySet;
    }

    public MultimapIterator(MappedListView mappedListView, ListIterator listIterator) {
        this.kind = (byte) 2;
        this.owner = mappedListView;
        this.lastReturned = mappedListView.backing;
        this.delegate = listIterator;
    }

    /**
     * Refreshes the view from its map, then compares collection identity. A replaced backing
     * collection throws ConcurrentModificationException before any hasNext or next call.
     */
    public void checkForComodification() {
        MappedListView mappedListView = (MappedListView) this.owner;
        mappedListView.refreshFromMap();
        if (mappedListView.backing != ((Collection) this.lastReturned)) {
            throw new ConcurrentModificationException();
        }
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return delegate.hasNext();
            case 1:
                return delegate.hasNext();
            default:
                checkForComodification();
                return this.delegate.hasNext();
        }
    }

    @Override // java.util.Iterator
    public final Object next() {
        switch (this.kind) {
            case 0:
                Map.Entry entry = (Map.Entry) this.delegate.next();
                this.lastReturned = (Collection) entry.getValue();
                return ((AsMapView) this.owner).wrapEntry(entry);
            case 1:
                Map.Entry entry2 = (Map.Entry) this.delegate.next();
                this.lastReturned = entry2;
                return entry2.getKey();
            default:
                checkForComodification();
                return this.delegate.next();
        }
    }

    @Override // java.util.Iterator
    public final void remove() {
        switch (this.kind) {
            case 0:
                // remove is allowed only once per next, because lastReturned is set to null after
                // each removal.
                StringUtils2.checkState("no calls to next() since the last call to remove()", this.lastReturned != null);
                this.delegate.remove();
                ArrayMultimap multimap = ((AsMapView) this.owner).multimap;
                // The size is subtracted before clear so the total drops by the number of values
                // removed. Example: a key with 3 values takes i from 10 to 7.
                multimap.size -= ((Collection) this.lastReturned).size();
                ((Collection) this.lastReturned).clear();
                this.lastReturned = null;
                return;
            case 1:
                StringUtils2.checkState("no calls to next() since the last call to remove()", this.lastReturned != null);
                // The value collection is read from the entry before the iterator removes that
                // entry.
                Collection collection = (Collection) ((Map.Entry) this.lastReturned).getValue();
                this.delegate.remove();
                ArrayMultimap multimap2 = ((MapKeySet) this.owner).multimap;
                multimap2.size -= collection.size();
                collection.clear();
                this.lastReturned = null;
                return;
            default:
                // Kind 2 removes a single value, so the total drops by one. removeIfEmpty handles
                // a collection left empty, and the delegate enforces the next-before-remove rule.
                this.delegate.remove();
                MappedListView mappedListView = (MappedListView) this.owner;
                mappedListView.owner.size--;
                mappedListView.removeIfEmpty();
                return;
        }
    }
}
