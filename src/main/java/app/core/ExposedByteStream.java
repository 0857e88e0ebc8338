/*
 * A ByteArrayOutputStream that hands out its internal buffer without copying.
 */
package app.core;

import java.io.ByteArrayOutputStream;

public final class ExposedByteStream extends ByteArrayOutputStream {
    public ExposedByteStream(int i) {
        super(i);
    }

    /**
     * Only the first size() bytes are written data; the rest is spare capacity.
     */
    public final byte[] getBuffer() {
        return this.buf;
    }
}
