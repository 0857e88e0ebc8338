/*
 * A set filled in steps and then frozen: build() makes it read-only and returns it, after which
 * every change throws UnsupportedOperationException. Iteration keeps the order of adding.
 */
package app.core;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class SetAccumulator extends AbstractSet<Object> {
    private final LinkedHashSet<Object> items = new LinkedHashSet<>();
    private boolean readOnly;

    public final SetAccumulator build() {
        this.readOnly = true;
        return this;
    }

    private void checkWritable() {
        if (this.readOnly) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public final boolean add(Object element) {
        checkWritable();
        return this.items.add(element);
    }

    @Override
    public final boolean contains(Object element) {
        return this.items.contains(element);
    }

    @Override
    public final int size() {
        return this.items.size();
    }

    @Override
    public final Iterator<Object> iterator() {
        final Iterator<Object> iterator = this.items.iterator();
        return new Iterator<Object>() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public Object next() {
                return iterator.next();
            }

            @Override
            public void remove() {
                checkWritable();
                iterator.remove();
            }
        };
    }
}
