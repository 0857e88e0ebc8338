/*
 * Stream wrapper that stops delivering data after a fixed byte budget. Type 1 allows 10 MiB
 * (10485760 bytes) and every other type 1 MiB (1048576). Once the budget is spent, both read
 * methods report end of stream with -1 while the underlying stream stays open. Oversized input is
 * therefore cut off silently rather than raising an error.
 */
package app.core;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

public final class LimitedInputStream extends FilterInputStream {
    public final byte type;
    public int remaining;

    public LimitedInputStream(BufferedInputStream bufferedInputStream, byte type) {
        super(bufferedInputStream);
        this.type = type;
        // The budget is fixed here at construction and is never replenished.
        switch (type) {
            case 1:
                this.remaining = 10485760;
                return;
            default:
                this.remaining = 1048576;
                return;
        }
    }

    @Override
    public final int read() throws IOException {
        switch (this.type) {
            case 0:
                int i = this.remaining;
                if (i > 0) {
                    int read = this.in.read();
                    if (read >= 0) {
                        // Only a byte actually read consumes budget. An end-of-stream -1 leaves
                        // remaining unchanged.
                        this.remaining = i - 1;
                    }
                    return read;
                }
                return -1;
            default:
                int i2 = this.remaining;
                if (i2 > 0) {
                    int read2 = this.in.read();
                    if (read2 >= 0) {
                        this.remaining = i2 - 1;
                    }
                    return read2;
                }
                return -1;
        }
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        switch (this.type) {
            case 0:
                int i3 = this.remaining;
                if (i3 <= 0) {
                    return -1;
                }
                // The request is clamped to what remains, so remaining never goes negative. For
                // example, asking for 8192 bytes with 100 left reads at most 100.
                int read = this.in.read(bArr, i, Math.min(i2, i3));
                if (read > 0) {
                    this.remaining -= read;
                }
                return read;
            default:
                int i4 = this.remaining;
                if (i4 <= 0) {
                    return -1;
                }
                int read2 = this.in.read(bArr, i, Math.min(i2, i4));
                if (read2 > 0) {
                    this.remaining -= read2;
                }
                return read2;
        }
    }
}
