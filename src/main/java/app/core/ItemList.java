/*
 * A list filled in steps and then frozen: build() makes it read-only and returns it, after which
 * every change throws UnsupportedOperationException.
 */
package app.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.RandomAccess;

/**
 * Wraps an ArrayList: get and size read straight through, while add, set and remove check readOnly
 * first. AbstractList routes its own add(Object) and clear through these overrides, so they are
 * blocked too once frozen. build has no way back, so all filling must happen before it.
 */
public class ItemList extends AbstractList<Object> implements RandomAccess {
    private final ArrayList<Object> items = new ArrayList<>();
    private boolean readOnly;

    public final ItemList build() {
        this.readOnly = true;
        // Returns this list itself, so any reference taken earlier sees the frozen state as well.
        return this;
    }

    private void checkWritable() {
        if (this.readOnly) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public final Object get(int index) {
        return this.items.get(index);
    }

    @Override
    public final int size() {
        return this.items.size();
    }

    @Override
    public final void add(int index, Object element) {
        checkWritable();
        this.items.add(index, element);
        // modCount counts only size changes, which lets iterators over the list fail fast; set
        // does not touch it.
        this.modCount++;
    }

    @Override
    public final Object set(int index, Object element) {
        checkWritable();
        return this.items.set(index, element);
    }

    @Override
    public final Object remove(int index) {
        checkWritable();
        this.modCount++;
        return this.items.remove(index);
    }
}
