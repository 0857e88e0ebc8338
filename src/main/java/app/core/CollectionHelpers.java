/*
 * Copies an iterable into a collection and removes list elements that match a predicate. An
 * element is removed when the predicate's c result, cast to Boolean, is true. Random-access lists
 * are compacted in place; other lists are filtered through their iterator.
 */
package app.core;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

public abstract class CollectionHelpers extends Sorter {
    /**
     * Collections go through a single addAll call; any other iterable is added one element at a
     * time.
     */
    public static void addAllTo(Iterable iterable, AbstractCollection abstractCollection) {
        if (iterable instanceof Collection) {
            abstractCollection.addAll((Collection) iterable);
            return;
        }
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            abstractCollection.add(it.next());
        }
    }

    public static void removeAllMatching(List list, ResultCallback2 resultCallback2) {
        if (!(list instanceof RandomAccess)) {
            // Lists that are MatchSequence but not TimelineSource are rejected before any element
            // is touched, and the exception is tagged through attachOrigin.
            if ((list instanceof MatchSequence) && !(list instanceof TimelineSource)) {
                ClassCastException exception = new ClassCastException(list.getClass().getName().concat(" cannot be cast to kotlin.collections.MutableIterable"));
                StringUtils2.attachOrigin(exception, Tuples.class.getName());
                throw exception;
            }
            Iterator it = list.iterator();
            while (it.hasNext()) {
                if ((Boolean) resultCallback2.invoke(it.next())) {
                    it.remove();
                }
            }
            return;
        }
        // Move the kept elements to the front, then drop the remaining tail.
        int lastIndex = list.size() - 1;
        // Example: for [a, b, c, d] with b and d matching, a stays at 0 and c moves to 1, so kept
        // ends at 2; then indices 3 and 2 are removed. An empty list skips the loop, leaves index
        // at 0 and removes nothing.
        int index = 0;
        if (lastIndex >= 0) {
            int kept = 0;
            while (true) {
                Object element = list.get(index);
                if (!(Boolean) resultCallback2.invoke(element)) {
                    if (kept != index) {
                        list.set(kept, element);
                    }
                    kept++;
                }
                if (index == lastIndex) {
                    index = kept;
                    break;
                }
                index++;
            }
        }
        if (index < list.size()) {
            // Removal runs from the last index downward, so no element has to shift while the tail
            // is cut off.
            int removeIndex = list.size() - 1;
            if (index <= removeIndex) {
                while (true) {
                    list.remove(removeIndex);
                    if (removeIndex == index) {
                        return;
                    }
                    removeIndex--;
                }
            }
        }
    }
}
