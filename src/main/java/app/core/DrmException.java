/*
 * Checked exception with a message; the list argument goes to ImmutableList.copyOf.
 */
package app.core;

public final class DrmException extends Exception {

    public DrmException(String message, ImmutableArrayList exception) {
        super(message);
        ImmutableList.copyOf(exception);
    }
}
