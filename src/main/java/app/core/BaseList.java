// Read-only list base whose subclasses give getSize and get; size() answers getSize().
package app.core;

import java.util.AbstractList;

public abstract class BaseList extends AbstractList {
    public BaseList(int modCount) {
        this.modCount = modCount;
    }

    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }
}
