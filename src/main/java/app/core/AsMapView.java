/*
 * A multimap seen as a map from each key to a live list of its values; removals through it keep
 * the multimap's size in step.
 */
package app.core;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;

public final class AsMapView extends AbstractMap {
    public final ArrayMultimap multimap;
    public final Map map;

    public AsMapView(ArrayMultimap multimap, Map map) {
        this.multimap = multimap;
        this.map = map;
    }

    @Override
    public final Set entrySet() {
        return new EntrySetView(this);
    }

    @Override
    public final int size() {
        return this.map.size();
    }

    @Override
    public final void clear() {
        Iterator iterator = entrySet().iterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }

    /** The entry with its value list replaced by a view that writes through to the multimap. */
    public final Map.Entry wrapEntry(Map.Entry entry) {
        Object key = entry.getKey();
        List values = (List) entry.getValue();
        MappedListView view = values instanceof RandomAccess
                ? new SharedList(this.multimap, key, values, null)
                : new MappedListView(this.multimap, key, values, null);
        return new AbstractMap.SimpleImmutableEntry(key, view);
    }
}
