// One stored piece of a cached resource: bytes [position, position + length) of key, kept in file.
package app.core;

import java.io.File;

public final class CachedSpan {
    public final String key;
    public final long position;
    public final long length;
    public final File file;
    /** When the span was last written or read; the evictor removes the oldest first. */
    public long lastTouch;

    public CachedSpan(String key, long position, long length, File file, long lastTouch) {
        this.key = key;
        this.position = position;
        this.length = length;
        this.file = file;
        this.lastTouch = lastTouch;
    }

    public boolean contains(long offset) {
        return offset >= position && offset < position + length;
    }
}
