/*
 * A terminal tc node. Each of the methods a through d ignores its arguments and returns this same
 * instance, so a chain of calls on it always ends with the fixed result that e returns.
 */
package app.core;

import java.util.Comparator;

public final class LeafRange extends tc {
    public final int result;

    public LeafRange(int result) {
        this.result = result;
    }

    @Override
    public final tc a(int left, int right) {
        return this;
    }

    @Override
    public final tc b(Object left, Object right, Comparator comparator) {
        return this;
    }

    @Override
    public final tc c(boolean left, boolean right) {
        return this;
    }

    @Override
    public final tc d(boolean left, boolean right) {
        return this;
    }

    @Override
    public final int e() {
        return result;
    }
}
