/*
 * Pairs an exception with an integer code, passing both to ErrorCodeException.
 */
package app.core;

public final class WrappedErrorCodeException extends ErrorCodeException {

    public WrappedErrorCodeException(Exception exception, int code) {
        super(exception, code);
    }
}
