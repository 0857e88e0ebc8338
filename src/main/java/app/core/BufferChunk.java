/*
 * Pairs a ByteBuffer with an integer index, both fixed at construction.
 */
package app.core;

import java.nio.ByteBuffer;

public final class BufferChunk {
    public final int index;
    public final ByteBuffer buffer;

    public BufferChunk(int i, ByteBuffer b) {
        index = i;
        buffer = b;
    }
}
