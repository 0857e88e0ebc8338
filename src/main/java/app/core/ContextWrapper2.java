// Small mutable holder that several parts of the media engine share, each using its own fields:
// a format holder (format), a file rewritten with a backup (baseFile, backupFile, startWrite),
// cache metadata changes (updates, removedKeys, putLong), a seek table (times, positions), a
// data source factory (value, data), a wake-lock holder (value, wakeLock), a splitter (value),
// an HTTP source factory's request properties (properties, snapshot).
package app.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ContextWrapper2 {
    public Object value;
    public Object data;
    public Object format;
    public Object times;
    public Object positions;
    public Object baseFile;
    public Object backupFile;
    public Object updates;
    public Object removedKeys;
    public Object wakeLock;
    public Object videoSink;
    /** Kind 18: the request headers every HTTP source of the factory sends, and their cached copy. */
    public Object properties;
    public Object snapshot;

    public ContextWrapper2() {
    }

    /** Kind 4 holds cache metadata changes. */
    public ContextWrapper2(byte kind) {
        if (kind == 4) {
            this.updates = new HashMap<String, Object>();
            this.removedKeys = new ArrayList<String>();
        } else if (kind == 18) {
            this.properties = new HashMap<String, String>();
        }
    }

    /** The request headers as an unchangeable copy, made again after each change (snapshot null). */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, String> getSnapshot() {
        if (this.snapshot == null) {
            this.snapshot = Collections.unmodifiableMap(new HashMap<String, String>((HashMap<String, String>) this.properties));
        }
        return (Map<String, String>) this.snapshot;
    }

    public ContextWrapper2(Object value) {
        this.value = value;
    }

    public ContextWrapper2(Object value, Object data) {
        this.value = value;
        this.data = data;
    }

    /** Forgets the held format. */
    public void clear() {
        this.format = null;
    }

    /** Records a long metadata value under key, as its eight big-endian bytes. */
    @SuppressWarnings("unchecked")
    public ContextWrapper2 putLong(long number, String key) {
        ((HashMap<String, Object>) this.updates).put(key, ByteBuffer.allocate(8).putLong(number).array());
        ((ArrayList<String>) this.removedKeys).remove(key);
        return this;
    }

    /**
     * Starts rewriting baseFile: the current file is kept as backupFile (unless a backup already
     * exists) until the caller deletes the backup after a complete write.
     */
    public AtomicOutputStream startWrite() throws IOException {
        File base = (File) this.baseFile;
        File backup = (File) this.backupFile;
        if (base.exists()) {
            if (!backup.exists()) {
                if (!base.renameTo(backup)) {
                    throw new IOException("Couldn't rename " + base + " to backup file " + backup);
                }
            } else {
                base.delete();
            }
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(base);
        } catch (FileNotFoundException e) {
            File parent = base.getParentFile();
            if (parent == null || !parent.mkdirs()) {
                throw new IOException("Couldn't create " + base, e);
            }
            out = new FileOutputStream(base);
        }
        return new AtomicOutputStream(out);
    }
}
