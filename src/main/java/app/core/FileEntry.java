/*
 * Immutable pairing of a File with a caller-supplied long size. The getters return the stored
 * values without touching the file system.
 */
package app.core;

import java.io.File;

public final class FileEntry {
    public final File file;
    public final long size;

    public FileEntry(File file, long size) {
        this.file = file;
        this.size = size;
    }

    public final File getFile() {
        return this.file;
    }

    public final long getSize() {
        return this.size;
    }
}
