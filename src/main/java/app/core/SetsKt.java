/*
 * Builds sets that keep insertion order. setOf builds a set from varargs; the other methods return
 * new LinkedHashSet copies with one element or a group added or removed. The input sets are read
 * but never modified. setOf may return the shared EmptySet or a singleton instead of a new
 * LinkedHashSet.
 */
package app.core;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class SetsKt extends CloseableUtils {
    /**
     * No arguments give EmptySet.INSTANCE and one gives a singleton set. Longer arrays keep
     * first-seen order with duplicates collapsed, so setOf(a, b, a) has two elements.
     */
    public static Set setOf(Object... elements) {
        int length = elements.length;
        if (length == 0) {
            return EmptySet.INSTANCE;
        }
        if (length == 1) {
            return CloseableUtils.singletonSet(elements[0]);
        }
        LinkedHashSet set = new LinkedHashSet(MathUtils.mapCapacity(elements.length));
        for (int index = 0; index < elements.length; index++) {
            set.add(elements[index]);
        }
        return set;
    }

    /**
     * Example: removing b from {a, b, c} yields {a, c}; when no element matches, the copy has the
     * same contents as the input.
     */
    public static LinkedHashSet minusElement(Set set, Object element) {
        LinkedHashSet linkedHashSet = new LinkedHashSet(MathUtils.mapCapacity(set.size()));
        boolean removed = false;
        for (Object item : set) {
            boolean keep = true;
            // Only the first matching element is skipped.
            if (!removed && StringUtils2.areEqual(item, element)) {
                removed = true;
                keep = false;
            }
            if (keep) {
                linkedHashSet.add(item);
            }
        }
        return linkedHashSet;
    }

    public static Set minus(Set set, Set set2) {
        if (set2.isEmpty()) {
            return ListUtils.copy(set);
        }
        if (set2 instanceof Set) {
            LinkedHashSet result = new LinkedHashSet();
            for (Object item : set) {
                if (!set2.contains(item)) {
                    result.add(item);
                }
            }
            return result;
        }
        LinkedHashSet linkedHashSet = new LinkedHashSet(set);
        linkedHashSet.removeAll(set2);
        return linkedHashSet;
    }

    public static LinkedHashSet plusElement(Set set, Object element) {
        // If the element is already present, it keeps its original position instead of moving to
        // the end.
        LinkedHashSet linkedHashSet = new LinkedHashSet(MathUtils.mapCapacity(set.size() + 1));
        linkedHashSet.addAll(set);
        linkedHashSet.add(element);
        return linkedHashSet;
    }

    public static LinkedHashSet plus(Set set, Iterable iterable) {
        Integer sizeOrNull;
        if (iterable instanceof Collection) {
            sizeOrNull = ((Collection) iterable).size();
        } else {
            sizeOrNull = null;
        }
        int capacity;
        // Capacity estimate: a 3-element set plus a 4-element list passes 7 to mapCapacity. An
        // iterable of unknown size doubles the set size instead.
        if (sizeOrNull != null) {
            capacity = set.size() + sizeOrNull.intValue();
        } else {
            capacity = set.size() * 2;
        }
        LinkedHashSet linkedHashSet = new LinkedHashSet(MathUtils.mapCapacity(capacity));
        linkedHashSet.addAll(set);
        CollectionHelpers.addAllTo(iterable, linkedHashSet);
        return linkedHashSet;
    }
}
