/*
 * Equality and failing checks: a failed requirement is an IllegalArgumentException, a failed
 * state check an IllegalStateException, a bad index an IndexOutOfBoundsException.
 */
package app.core;

public final class Checks {

    private Checks() {
    }

    public static boolean areEqual(Object first, Object second) {
        return StringUtils2.areEqual(first, second);
    }

    public static int checkElementIndex(int index, int size) {
        return StringUtils2.checkIndex(index, size);
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void failRequirement(String message) {
        throw new IllegalArgumentException(message);
    }
}
