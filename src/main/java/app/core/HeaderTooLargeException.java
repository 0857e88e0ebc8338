/*
 * Checked exception with a fixed message and no cause or extra data attached.
 */
package app.core;

public final class HeaderTooLargeException extends Exception {
    public HeaderTooLargeException() {
        super("Request header too large");
    }
}
