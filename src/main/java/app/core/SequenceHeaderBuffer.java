/*
 * Collects an MPEG-2 video sequence header (and its first extension) across chunks: started once
 * the header's start code is seen, length bytes kept in data, offset where the extension begins.
 */
package app.core;

import java.util.Arrays;

public final class SequenceHeaderBuffer {
    public static final byte[] START_CODE = {0, 0, 1};

    public boolean started;
    public int length;
    public int offset;
    public byte[] data;

    /** Adds bytes from to to of bytes while collecting. */
    public void append(byte[] bytes, int from, int to) {
        if (!this.started) {
            return;
        }
        int count = to - from;
        if (this.data.length < this.length + count) {
            this.data = Arrays.copyOf(this.data, (this.length + count) * 2);
        }
        System.arraycopy(bytes, from, this.data, this.length, count);
        this.length += count;
    }
}
