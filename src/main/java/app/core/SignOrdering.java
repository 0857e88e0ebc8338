/*
 * Maps an int comparison result to a ComparisonChain by its sign alone: any negative gives LESS,
 * any positive GREATER, zero EQUAL; e.g. -7 gives LESS.
 */
package app.core;

public final class SignOrdering extends ComparisonChain {
    public static ComparisonChain fromSign(int sign) {
        ComparisonChain comparisonState;
        if (sign < 0) {
            comparisonState = ComparisonChain.LESS;
        }
        else {
            if (sign > 0) {
                comparisonState = ComparisonChain.GREATER;
            }
            else {
                comparisonState = ComparisonChain.EQUAL;
            }
        }
        return comparisonState;
    }
}
