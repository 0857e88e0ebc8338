/*
 * Maps an int comparison result to a ComparisonState by its sign alone: any negative gives LESS,
 * any positive GREATER, zero EQUAL; e.g. -7 gives LESS.
 */
package app.core;

public final class SignOrdering extends ComparisonState {
    public static ComparisonState fromSign(int sign) {
        ComparisonState comparisonState;
        if (sign < 0) {
            comparisonState = ComparisonState.LESS;
        }
        else {
            if (sign > 0) {
                comparisonState = ComparisonState.GREATER;
            }
            else {
                comparisonState = ComparisonState.EQUAL;
            }
        }
        return comparisonState;
    }
}
