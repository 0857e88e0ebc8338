/*
 * A comparison chain whose result is already decided (-1 or 1): every later step is skipped.
 */
package app.core;

import java.util.Comparator;

/**
 * A chain state whose outcome is already fixed, so every later comparison step is skipped.
 */
public final class ComparisonLess extends ComparisonChain {
    public final int result;

    /**
     * The value that getResult returns, regardless of any later steps in the chain.
     */
    public ComparisonLess(int result) {
        this.result = result;
    }

    @Override
    public final ComparisonChain compareInts(int i, int j) {
        // This returns itself without reading the arguments. Later steps therefore cannot change
        // the outcome, and no comparator passed to compareWith is ever invoked.
        return this;
    }

    @Override
    public final ComparisonChain compareWith(Object obj, Object obj2, Comparator comparator) {
        return this;
    }

    @Override
    public final ComparisonChain compareBooleans(boolean z3, boolean z4) {
        return this;
    }

    @Override
    public final ComparisonChain compareBooleansReversed(boolean z3, boolean z4) {
        return this;
    }

    @Override
    public final int getResult() {
        // This is the result fixed at construction.
        return this.result;
    }
}
