/*
 * Wraps a FileOutputStream so that writes and flushes pass straight through, and close makes one
 * attempt to force the data to storage before releasing the file.
 */
package app.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * {@link OutputStream} over a {@link FileOutputStream} that flushes and syncs
 * the file descriptor when it is closed.
 */
public final class AtomicFileOutputStream extends OutputStream {

    public final FileOutputStream stream;
    public boolean closed = false;

    public AtomicFileOutputStream(File file) throws FileNotFoundException {
        this.stream = new FileOutputStream(file);
    }

    /**
     * Flushes, syncs the file descriptor and closes the stream. A failed sync
     * is only logged. Calls after the first do nothing.
     */
    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        // The flag is set before any I/O, so later close calls return at once even if flush
        // throws.
        closed = true;

        // Flush and sync the inner stream before closing.
        flush();
        try {
            stream.getFD().sync();
        } catch (IOException e) {
            CloseUtils.logWarning("AtomicFile", "Failed to sync file descriptor:", e);
        }
        // Reached whether or not the sync succeeded, since only an IOException from sync is
        // caught. A flush failure skips both the sync and the close.
        stream.close();
    }

    @Override
    public void flush() throws IOException {
        stream.flush();
    }

    @Override
    public void write(int b) throws IOException {
        stream.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        stream.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        stream.write(b, off, len);
    }
}
