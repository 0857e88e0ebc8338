// Output stream of a file being rewritten: it syncs the file to disk before closing it.
package app.core;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class AtomicOutputStream extends OutputStream {
    private final FileOutputStream out;
    /**
     * True once close has started; later close calls return at once, even if the first one threw.
     */
    private boolean closed;

    public AtomicOutputStream(FileOutputStream out) {
        this.out = out;
    }

    @Override
    public void write(int b) throws IOException {
        this.out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        this.out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        this.out.flush();
    }

    @Override
    public void close() throws IOException {
        if (this.closed) {
            return;
        }
        this.closed = true;
        flush();
        try {
            // Blocks until the bytes written through the descriptor reach the storage device.
            this.out.getFD().sync();
        } finally {
            // Closes the descriptor even when sync throws; the sync exception is then the one
            // thrown.
            this.out.close();
        }
    }
}
