// Thrown when data read from upstream can't be written to the cache.
package app.core;

import java.io.IOException;

public class CacheWriteException extends IOException {
    public CacheWriteException(IOException cause) {
        super(cause);
    }
}
