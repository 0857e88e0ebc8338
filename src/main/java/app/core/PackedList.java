// Immutable list over an array; EMPTY is the shared empty one.
package app.core;

import java.util.AbstractList;

public final class PackedList extends AbstractList {
    public static final PackedList EMPTY = new PackedList(new Object[0]);

    private final Object[] elements;

    public PackedList(Object[] elements) {
        this.elements = elements;
    }

    @Override
    public Object get(int index) {
        return this.elements[index];
    }

    @Override
    public int size() {
        return this.elements.length;
    }
}
