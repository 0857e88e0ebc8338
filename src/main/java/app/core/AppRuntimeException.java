/*
 * Unchecked exception offering no message, a message or a cause; the int constructor ignores its
 * argument.
 */
package app.core;

public final class AppRuntimeException extends RuntimeException {
    public AppRuntimeException() {
    }

    public AppRuntimeException(int unused) {
    }

    public AppRuntimeException(String message) {
        super(message);
    }

    public AppRuntimeException(Throwable cause) {
        super(cause);
    }
}
