/*
 * Orders apps (kind 0: AppEntry) by their labels with the given comparator.
 */
package app.core;

import java.util.Comparator;

public final class WrappedComparator implements Comparator {
    public final Comparator inner;
    public final byte kind;

    public WrappedComparator(Comparator inner, byte kind) {
        this.inner = inner;
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        return this.inner.compare(((AppEntry) first).label, ((AppEntry) second).label);
    }
}
