/*
 * Base for sets whose removeAll accepts BaseCollection arguments; retainAll only adds a null check
 * before the inherited behavior.
 */
package app.core;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

// Set base whose removeAll first unwraps a BaseCollection into its cached view, then
// iterates whichever side is cheaper.
public abstract class KeySetBase extends AbstractSet {
    @Override
    public boolean removeAll(Collection elements) {
        CollectionView backing;
        // getClass() throws NullPointerException for a null argument before any work is done.
        elements.getClass();
        if (elements instanceof BaseCollection) {
            backing = ((BaseCollection) elements).backing;
            // The view is created once and stored on the collection, so later calls reuse it.
            if (backing == null) {
                backing = new CollectionView((BaseCollection) elements);
                ((BaseCollection) elements).backing = backing;
            }
            elements = backing;
        }
        // Example: this set holds 3 items and the argument is a Set of 1000, so walking this set
        // costs 3 contains lookups instead of 1000 removes. A non-Set argument always takes the
        // loop below.
        if ((elements instanceof Set) && elements.size() > size()) {
            boolean modified = false;
            Iterator iter = iterator();
            while (iter.hasNext()) {
                if (elements.contains(iter.next())) {
                    iter.remove();
                    modified = true;
                }
            }
            return modified;
        }
        boolean modified = false;
        for (Object element : elements) {
            modified |= remove(element);
        }
        return modified;
    }

    @Override
    public boolean retainAll(Collection collection) {
        collection.getClass();
        return super.retainAll(collection);
    }
}
