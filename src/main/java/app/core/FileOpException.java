/*
 * An IOException whose message names the file, or the pair of files, an operation failed on, as in
 * "a -> b: msg".
 */
package app.core;

import java.io.File;
import java.io.IOException;

public class FileOpException extends IOException {

    public FileOpException(final File f1, final File f2, final String msg) {
        super(FileOpException.describe(f1, f2, msg));
    }

    public FileOpException() {
    }

    public FileOpException(final String msg) {
        super(msg);
    }

    public FileOpException(final Throwable cause) {
        super(cause);
    }

    /**
     * f1 must be non-null because toString is called on it. f2 may be null, in which case the
     * arrow part is omitted. msg must be non-null because it is passed to String.concat.
     */
    private static String describe(final File f1, final File f2, final String msg) {
        StringBuilder sb = new StringBuilder(f1.toString());
        if (f2 != null) sb.append(" -> ").append(f2);
        sb.append(": ".concat(msg));
        return sb.toString();
    }
}
