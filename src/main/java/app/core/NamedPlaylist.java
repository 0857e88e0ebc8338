/*
 * Abstract base that holds a name, an enabled flag and a read-only view of an item list.
 */
package app.core;

import java.util.Collections;
import java.util.List;

public abstract class NamedPlaylist {

    public final String name;
    public final List items;
    public final boolean enabled;

    public NamedPlaylist(String name, List items, boolean enabled) {
        this.name = name;
        // The list is wrapped, not copied, so later changes to the caller's list still show
        // through items.
        this.items = Collections.unmodifiableList(items);
        this.enabled = enabled;
    }


    /**
     * Here newItems is ignored and the same instance is returned unchanged.
     */
    public Object withItems(List newItems) {
        return this;
    }
}
