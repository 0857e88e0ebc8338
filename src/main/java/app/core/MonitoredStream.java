/*
 * An image download stream that stops as soon as its Config is shut down, so a cancelled load
 * does not keep reading from the network into the disk cache.
 */
package app.core;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MonitoredStream extends FilterInputStream {
    public final Config owner;

    public MonitoredStream(InputStream in, Config owner) {
        super(in);
        this.owner = owner;
    }

    private void checkOpen() throws IOException {
        if (this.owner.shutdown) {
            throw new IOException("image loading shut down");
        }
    }

    @Override
    public final int read() throws IOException {
        checkOpen();
        return super.read();
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        checkOpen();
        return super.read(buffer, offset, length);
    }
}
