/*
 * Live values view over one of three map-like backings picked by kind: 0 is an ArrayMultimap whose
 * per-key collections are flattened, 1 is an ArrayMap, and any other kind is treated as an
 * AbstractMap. Each override switches on kind and either delegates to the backing or falls back to
 * AbstractCollection, whose default methods work through size() and iterator(). Writes go straight
 * to the backing, so clearing or removing here changes the map.
 */
package app.core;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class CollectionView2 extends AbstractCollection {
    public final byte kind;
    public final Object backing;

    /**
     * The map constructor always uses kind 2. The Serializable constructor at the end accepts any
     * kind, and a kind other than 0 or 1 must come with an AbstractMap or the casts throw
     * ClassCastException.
     */
    public CollectionView2(AbstractMap abstractMap) {
        this.kind = (byte) 2;
        this.backing = abstractMap;
    }

    @Override // java.util.AbstractCollection
    public final void clear() {
        byte b = this.kind;
        Object obj = this.backing;
        switch (b) {
            case 0:
                ((ArrayMultimap) obj).clear();
                break;
            case 1:
                ((ArrayMap) obj).clear();
                break;
            default:
                ((AbstractMap) obj).clear();
                break;
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public boolean contains(Object obj) {
        byte b = this.kind;
        Object obj2 = this.backing;
        switch (b) {
            case 0:
                // Kind 0 asks each key's value collection in turn and stops at the first hit; kind
                // 1 falls to the default, which walks iterator().
                Collection<Collection> collectionValues = ((ArrayMultimap) obj2).backingMap().values();
                for (Collection collection : collectionValues) {
                    if (collection.contains(obj)) {
                        return true;
                    }
                }
                return false;
            case 2:
                return ((AbstractMap) obj2).containsValue(obj);
            default:
                return super.contains(obj);
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public boolean isEmpty() {
        switch (this.kind) {
            case 2:
                return ((AbstractMap) this.backing).isEmpty();
            default:
                return super.isEmpty();
        }
    }

    @Override // java.util.AbstractCollection, java.lang.Iterable
    public final Iterator iterator() {
        byte b = this.kind;
        Object obj = this.backing;
        switch (b) {
            case 0:
                return new NestedValueIterator((ArrayMultimap) obj);
            case 1:
                ArrayMap compactMap = (ArrayMap) obj;
                Map delegate = compactMap.delegateMap();
                // An ArrayMap is iterated through its delegate map's values when it has a
                // delegate, and through its own ListValueIterator otherwise.
                return delegate != null ? delegate.values().iterator() : new ListValueIterator(compactMap, (byte) 2);
            default:
                // Kind 2 iterates the map's entries and wraps that iterator in IteratorWrapper.
                Iterator it = ((AbstractMap) obj).entrySet().iterator();
                return new IteratorWrapper(it);
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public boolean remove(Object obj) {
        switch (this.kind) {
            case 2:
                AbstractMap abstractMap = (AbstractMap) this.backing;
                try {
                    // The default remove walks iterator() and removes through it. If that iterator
                    // throws UnsupportedOperationException, the map is scanned instead and the
                    // first key whose value equals obj is removed, so only one entry goes even
                    // when several entries hold that value.
                    return super.remove(obj);
                } catch (UnsupportedOperationException e) {
                    for (Map.Entry entry : (Set<Map.Entry>) abstractMap.entrySet()) {
                        if (MathUtils2.equal(obj, entry.getValue())) {
                            abstractMap.remove(entry.getKey());
                            return true;
                        }
                    }
                    return false;
                }
            default:
                return super.remove(obj);
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public boolean removeAll(Collection collection) {
        switch (this.kind) {
            case 2:
                AbstractMap abstractMap = (AbstractMap) this.backing;
                try {
                    // A null collection throws NullPointerException here, before anything changes.
                    collection.getClass();
                    return super.removeAll(collection);
                } catch (UnsupportedOperationException e) {
                    // The fallback collects every matching key first and then removes them through
                    // keySet: for {a=1, b=2, c=1}, removeAll([1]) removes a and c and returns
                    // true.
                    HashSet hashSet = new HashSet();
                    for (Map.Entry entry : (Set<Map.Entry>) abstractMap.entrySet()) {
                        if (collection.contains(entry.getValue())) {
                            hashSet.add(entry.getKey());
                        }
                    }
                    return abstractMap.keySet().removeAll(hashSet);
                }
            default:
                return super.removeAll(collection);
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public boolean retainAll(Collection collection) {
        switch (this.kind) {
            case 2:
                AbstractMap abstractMap = (AbstractMap) this.backing;
                try {
                    collection.getClass();
                    return super.retainAll(collection);
                } catch (UnsupportedOperationException e) {
                    // The same keys are collected as in removeAll, but keySet keeps only those
                    // keys, so every entry whose value is not in collection is dropped.
                    HashSet hashSet = new HashSet();
                    for (Map.Entry entry : (Set<Map.Entry>) abstractMap.entrySet()) {
                        if (collection.contains(entry.getValue())) {
                            hashSet.add(entry.getKey());
                        }
                    }
                    return abstractMap.keySet().retainAll(hashSet);
                }
            default:
                return super.retainAll(collection);
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final int size() {
        byte b = this.kind;
        Object obj = this.backing;
        switch (b) {
            case 0:
                // Returns the multimap's size field directly instead of summing its collections.
                return ((ArrayMultimap) obj).size;
            case 1:
                return ((ArrayMap) obj).size();
            default:
                return ((AbstractMap) obj).size();
        }
    }

    public CollectionView2(Serializable serializable, byte b) {
        this.kind = b;
        this.backing = serializable;
    }
}
