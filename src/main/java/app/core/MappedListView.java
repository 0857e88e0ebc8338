/*
 * Gives a List view onto the collection an ArrayMultimap holds for one key, and keeps the
 * multimap's total size in step with every add and remove. The key's collection is removed from
 * the map once it becomes empty and put back when its first element arrives. For that reason most
 * operations first call refreshFromMap, which picks up a collection another view may have placed
 * under the same key. Sublists keep the root view as parent and forward putInMap, refreshFromMap
 * and removeIfEmpty to it. They fail with ConcurrentModificationException if the root's collection
 * has been replaced since the sublist was made.
 */
package app.core;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.RandomAccess;

// List view over the values stored for one key of the multimap; sublists delegate to their root view.
public class MappedListView extends AbstractCollection implements List {
    public final Object key;
    /**
     * The constructor always sets owner and rootMap to the same multimap, and both names are used
     * for size updates.
     */
    public final ArrayMultimap owner;
    /**
     * Root view for a sublist, and null for the root itself.
     */
    public final MappedListView parent;
    /**
     * Not final, because a root view adopts the map's collection in refreshFromMap.
     */
    public Collection backing;
    /**
     * The parent's backing captured at creation. A later mismatch means this sublist ranges over a
     * collection the root no longer uses.
     */
    public final Collection expectedBacking;
    public final ArrayMultimap rootMap;

    public MappedListView(ArrayMultimap root, Object key2, List backing2, MappedListView parent2) {
        this.rootMap = root;
        this.owner = root;
        this.key = key2;
        this.backing = backing2;
        this.parent = parent2;
        this.expectedBacking = parent2 == null ? null : parent2.backing;
    }

    /**
     * The total count rises only if the add succeeded. The collection goes into the map only when
     * it was empty before, since an empty collection has already been removed from the map.
     */
    public final boolean add(Object obj) {
        boolean z;
        refreshFromMap();
        boolean isEmpty = this.backing.isEmpty();
        boolean add = this.backing.add(obj);
        if (add) {
            this.owner.size++;
            if (isEmpty) {
                z = false;
            } else {
                z = true;
            }
            if (!z) {
                putInMap();
            }
        }
        return add;
    }

    public final boolean addAll(int i, Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        // Size before the insert. The growth is added to the total, so 3 before and 5 after adds
        // 2.
        int size = size();
        boolean addAll = ((List) this.backing).addAll(i, collection);
        if (addAll) {
            int size2 = this.backing.size() - size;
            this.rootMap.size += size2;
            if (size == 0) {
                putInMap();
            }
        }
        return addAll;
    }

    /**
     * Only the root view writes to the map, putting its own backing under its key.
     */
    public final void putInMap() {
        if (this.parent != null) {
            this.parent.putInMap();
        } else {
            this.owner.map.put(this.key, this.backing);
        }
    }

    /**
     * A root view whose backing is empty adopts the map's collection for the key when one exists.
     * A non-empty backing is never replaced.
     */
    public final void refreshFromMap() {
        if (this.parent != null) {
            this.parent.refreshFromMap();
            if (this.parent.backing != this.expectedBacking) {
                throw new ConcurrentModificationException();
            }
        } else if (this.backing.isEmpty()) {
            Collection collection = (Collection) this.owner.map.get(this.key);
            if (collection != null) {
                this.backing = collection;
            }
        }
    }

    /**
     * Drops the key only when the root's backing is empty. Clearing a sublist while other elements
     * remain keeps the entry.
     */
    public final void removeIfEmpty() {
        if (this.parent != null) {
            this.parent.removeIfEmpty();
        } else if (this.backing.isEmpty()) {
            this.owner.map.remove(this.key);
        }
    }

    public final void clear() {
        // size() refreshes first. With zero elements nothing changes and the map is left alone.
        int size = size();
        if (size != 0) {
            this.backing.clear();
            this.owner.size -= size;
            removeIfEmpty();
        }
    }

    public final boolean contains(Object obj) {
        refreshFromMap();
        return this.backing.contains(obj);
    }

    public final boolean containsAll(Collection collection) {
        refreshFromMap();
        return this.backing.containsAll(collection);
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        refreshFromMap();
        return this.backing.equals(obj);
    }

    public final Object get(int i) {
        refreshFromMap();
        return ((List) this.backing).get(i);
    }

    public final int hashCode() {
        refreshFromMap();
        return this.backing.hashCode();
    }

    public final int indexOf(Object obj) {
        refreshFromMap();
        return ((List) this.backing).indexOf(obj);
    }

    public final Iterator iterator() {
        refreshFromMap();
        return new MultimapIterator(this);
    }

    public final int lastIndexOf(Object obj) {
        refreshFromMap();
        return ((List) this.backing).lastIndexOf(obj);
    }

    public final ListIterator listIterator() {
        refreshFromMap();
        return new MappedListIterator(this);
    }

    public final boolean remove(Object obj) {
        refreshFromMap();
        boolean remove = this.backing.remove(obj);
        if (remove) {
            this.owner.size--;
            removeIfEmpty();
        }
        return remove;
    }

    public final boolean removeAll(Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        int size = size();
        boolean removeAll = this.backing.removeAll(collection);
        if (removeAll) {
            // The difference is zero or negative, so 5 before and 3 after lowers the total by 2.
            this.owner.size += this.backing.size() - size;
            removeIfEmpty();
        }
        return removeAll;
    }

    public final boolean retainAll(Collection collection) {
        // Throws on null before touching the backing. Unlike removeAll, an empty argument still
        // proceeds and empties the list.
        Objects.requireNonNull(collection);
        int size = size();
        boolean retainAll = this.backing.retainAll(collection);
        if (retainAll) {
            this.owner.size += this.backing.size() - size;
            removeIfEmpty();
        }
        return retainAll;
    }

    public final Object set(int i, Object obj) {
        refreshFromMap();
        // Replacing an element changes no counts, so the map and the total stay as they are.
        return ((List) this.backing).set(i, obj);
    }

    public final int size() {
        refreshFromMap();
        return this.backing.size();
    }

    public final List subList(int i, int i2) {
        refreshFromMap();
        List subList = ((List) this.backing).subList(i, i2);
        MappedListView mappedListView = this.parent;
        // A sublist of a sublist still takes the root as its parent, so forwarding is always one
        // level deep.
        if (mappedListView == null) {
            mappedListView = this;
        }
        // Random-access slices get the SharedList variant, and both kinds share the same key and
        // root.
        if (subList instanceof RandomAccess) {
            return new SharedList(this.rootMap, this.key, subList, mappedListView);
        }
        return new MappedListView(this.rootMap, this.key, subList, mappedListView);
    }

    public final String toString() {
        refreshFromMap();
        return this.backing.toString();
    }

    public final ListIterator listIterator(int i) {
        refreshFromMap();
        return new MappedListIterator(this, i);
    }

    public final Object remove(int i) {
        refreshFromMap();
        Object remove = ((List) this.backing).remove(i);
        // The decrement is unconditional because List.remove(int) either removes one element or
        // throws before this line.
        this.rootMap.size--;
        removeIfEmpty();
        return remove;
    }

    public final void add(int i, Object obj) {
        refreshFromMap();
        boolean isEmpty = this.backing.isEmpty();
        ((List) this.backing).add(i, obj);
        // Likewise, an index out of range throws from add before the count is raised.
        this.rootMap.size++;
        if (isEmpty) {
            putInMap();
        }
    }

    public final boolean addAll(Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        int size = size();
        boolean addAll = this.backing.addAll(collection);
        if (addAll) {
            this.owner.size += this.backing.size() - size;
            if (size == 0) {
                putInMap();
            }
        }
        return addAll;
    }
}
