/*
 * Null-safe equality of two objects.
 */
package app.core;

public final class ObjectChecks {

    private ObjectChecks() {
    }

    public static boolean areEqual(Object first, Object second) {
        return StringUtils2.areEqual(first, second);
    }
}
