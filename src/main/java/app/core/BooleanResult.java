/*
 * Holds an optional error and provides two shared instances created once in the static block; the
 * flag argument is not stored.
 */
package app.core;

public final class BooleanResult {
    public static BooleanResult falseResult;
    public static BooleanResult trueResult;
    public final Throwable error;

    public BooleanResult(boolean flag, Throwable error) {
        this.error = error;
    }

    static {
        // When ListBase2.generateCauses is set, both shared instances stay null.
        if (ListBase2.generateCauses) {
            falseResult = null;
            trueResult = null;
        } else {
            falseResult = new BooleanResult(false, null);
            trueResult = new BooleanResult(true, null);
        }
    }
}
