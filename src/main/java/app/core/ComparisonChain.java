/*
 * Base of a comparison chain in which each compare step turns a comparison sign into the next
 * chain through SignOrdering.fromSign. EQUAL, LESS and GREATER are shared instances, and this
 * base reports a result of 0.
 */
package app.core;

import java.util.Comparator;

public abstract class ComparisonChain {

    public static final SignOrdering EQUAL = new SignOrdering();

    public static final ComparisonLess LESS = new ComparisonLess(-1);

    public static final ComparisonLess GREATER = new ComparisonLess(1);

    public ComparisonChain compareInts(int i, int j) {
        return SignOrdering.fromSign(Integer.compare(i, j));
    }

    public ComparisonChain compareWith(Object obj, Object obj2, Comparator comparator) {
        return SignOrdering.fromSign(comparator.compare(obj, obj2));
    }

    public ComparisonChain compareBooleans(boolean z3, boolean z4) {
        return SignOrdering.fromSign(Boolean.compare(z3, z4));
    }

    public ComparisonChain compareBooleansReversed(boolean z3, boolean z4) {
        // The arguments are swapped so that true orders before false: (true, false) evaluates
        // Boolean.compare(false, true) = -1.
        return SignOrdering.fromSign(Boolean.compare(z4, z3));
    }

    /**
     * 0 means no difference found so far.
     */
    public int getResult() {
        return 0;
    }
}
