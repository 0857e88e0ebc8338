/*
 * A set whose size comes from the subclass's count() rather than from iterating its elements.
 */
package app.core;

import java.util.AbstractSet;
import java.util.Set;

public abstract class CountedSet extends AbstractSet implements Set, TimelineSource {
    public CountedSet() {}

    public abstract int count();

    @Override
    public final int size() { return count(); }

    public CountedSet(int i) {}
}
