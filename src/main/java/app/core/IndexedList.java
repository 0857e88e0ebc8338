/*
 * Adapts a subclass's count and elementAt to the List interface, with size delegating to count.
 */
package app.core;

import java.util.AbstractList;
import java.util.List;

public abstract class IndexedList extends AbstractList implements List, TimelineSource {
    public IndexedList() {}

    public abstract int count();

    public abstract Object elementAt(int i);

    @Override
    public final Object remove(int i) {
        return elementAt(i);
    }

    @Override
    public final int size() {
        return count();
    }

    public IndexedList(int i) {}
}
