// Failure helpers for states the code can't be in.
package app.core;

public final class ProcessorFactory {
    /** A branch that should never be reached. */
    public static void throwUnsupported() {
        throw new IllegalStateException();
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }
}
