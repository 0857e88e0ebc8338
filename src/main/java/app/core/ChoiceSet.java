/*
 * Live view of the items that are also among the options, in the items' order.
 */
package app.core;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

public final class ChoiceSet extends AbstractSet {
    public final Set items;
    public final Set options;

    public ChoiceSet(Set items, Set options) {
        this.items = items;
        this.options = options;
    }

    @Override
    public final Iterator iterator() {
        return new FilterIterator(this);
    }

    /**
     * An element counts only when it is in both sets, and items is checked first.
     */
    @Override
    public final boolean contains(Object element) {
        return this.items.contains(element) && this.options.contains(element);
    }

    /**
     * Counts by walking every item and testing it against options, so each call costs one pass
     * over items and follows their current contents; for example, items {a,b,c} with options
     * {b,c,d} gives 2.
     */
    @Override
    public final int size() {
        int size = 0;
        for (Object item : this.items) {
            if (this.options.contains(item)) {
                size++;
            }
        }
        return size;
    }
}
