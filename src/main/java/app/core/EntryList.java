/*
 * The constants of an enum as a fixed, read-only list in declaration order.
 */
package app.core;

import java.util.AbstractList;

public final class EntryList extends AbstractList {
    public final Object[] entries;

    public EntryList(Object[] entries) {
        this.entries = entries;
    }

    @Override
    public final Object get(int index) {
        return this.entries[index];
    }

    @Override
    public final int size() {
        return this.entries.length;
    }
}
