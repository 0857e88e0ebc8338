/*
 * Exception with the fixed message "tls only" that carries an int code.
 */
package app.core;

public final class TlsOnlyException extends Exception {
    public final int code;

    public TlsOnlyException(int code) {
        super("tls only");
        this.code = code;
    }
}
