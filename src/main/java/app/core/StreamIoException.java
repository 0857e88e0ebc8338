/*
 * An ErrorCodeException whose cause is an IOException; the message, cause and extra pass to the base
 * unchanged.
 */
package app.core;

import java.io.IOException;

public final class StreamIoException extends ErrorCodeException {
    public StreamIoException(String message, IOException cause, int extra) {
        super(message, cause, extra);
    }
}
