/*
 * An IOException subtype whose three constructors pass a message, a cause, or both straight to
 * IOException.
 */
package app.core;

import java.io.IOException;

public class StorageException extends IOException {
    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }

    public StorageException(Throwable cause) {
        super(cause);
    }
}
