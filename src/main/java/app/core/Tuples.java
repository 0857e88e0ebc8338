/*
 * Argument check for sizes given to collection builders.
 */
package app.core;

public final class Tuples {

    private Tuples() {
    }

    /** Throws IllegalArgumentException when value is negative; name says which argument it was. */
    public static int checkNonNegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
        return value;
    }
}
