/*
 * Adds the RandomAccess marker to a MappedListView, passing all four constructor arguments to the
 * superclass unchanged.
 */
package app.core;

import java.util.List;
import java.util.RandomAccess;

public final class SharedList extends MappedListView implements RandomAccess {
    public SharedList(ArrayMultimap multimap, Object obj, List list, MappedListView entry) {
        super(multimap, obj, list, entry);
    }
}
