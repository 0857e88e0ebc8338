// A cached byte range of a remote media file: the bytes starting at offset.
package app.core;

public final class CacheChunk {
    public final long offset;
    public final byte[] data;

    public CacheChunk(long offset, byte[] data) {
        this.offset = offset;
        this.data = data;
    }
}
