/*
 * A terminal ComparisonChain node. Each compare method ignores its arguments and returns this same
 * instance, so a chain of calls on it always ends with the fixed result that getResult returns.
 */
package app.core;

import java.util.Comparator;

public final class LeafRange extends ComparisonChain {
    public final int result;

    public LeafRange(int result) {
        this.result = result;
    }

    @Override
    public final ComparisonChain compareInts(int left, int right) {
        return this;
    }

    @Override
    public final ComparisonChain compareWith(Object left, Object right, Comparator comparator) {
        return this;
    }

    @Override
    public final ComparisonChain compareBooleans(boolean left, boolean right) {
        return this;
    }

    @Override
    public final ComparisonChain compareBooleansReversed(boolean left, boolean right) {
        return this;
    }

    @Override
    public final int getResult() {
        return result;
    }
}
