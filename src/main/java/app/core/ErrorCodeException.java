/*
 * IOException that carries an integer code next to the usual message and cause, with four
 * constructors covering each combination.
 */
package app.core;

import java.io.IOException;

public class ErrorCodeException extends IOException {
    /**
     * Set by every constructor; the meaning of each value is up to the code that throws it.
     */
    public final int code;

    public ErrorCodeException(int i) {
        this.code = i;
    }

    public ErrorCodeException(Exception exc, int i) {
        super(exc);
        this.code = i;
    }

    public ErrorCodeException(int i, String str) {
        super(str);
        this.code = i;
    }

    public ErrorCodeException(String str, Exception exc, int i) {
        super(str, exc);
        this.code = i;
    }
}
