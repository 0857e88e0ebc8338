/*
 * Merges several input buffers into this buffer's data as one batch, keeping the first buffer's
 * time and flag 1 and recording the last buffer's time, until a count or byte limit stops it;
 * clear2 starts a new batch.
 */
package app.core;

import java.nio.ByteBuffer;

public final class BatchInputBuffer extends DecoderInputBuffer {
    public long lastTimestampUs;
    public int pendingCount;
    public byte maxPending;

    /**
     * Buffers with any of the three checked flags are rejected by the argument checks. The first
     * buffer is always accepted. Later ones are refused once pendingCount reaches maxPending, or
     * when the bytes already written plus the new remaining bytes would exceed 3072000. With
     * maxPending 0, only one buffer fits.
     */
    public final boolean queue(DecoderInputBuffer newBuffer) {
        StringUtils2.checkArgument(!newBuffer.hasFlags(1073741824));
        StringUtils2.checkArgument(!newBuffer.hasFlags(268435456));
        StringUtils2.checkArgument(!newBuffer.hasFlags(4));
        if (hasPending()) {
            int count = this.pendingCount;
            if (count >= this.maxPending) {
                return false;
            }
            ByteBuffer newData = newBuffer.data;
            if (newData != null) {
                ByteBuffer ownData = this.data;
                if (ownData != null && ownData.position() + newData.remaining() > 3072000) {
                    return false;
                }
            }
        }
        int previousCount = this.pendingCount;
        this.pendingCount = previousCount + 1;
        if (previousCount == 0) {
            this.timeUs = newBuffer.timeUs;
            if (newBuffer.hasFlags(1)) {
                this.flags = 1;
            }
        }
        ByteBuffer incoming = newBuffer.data;
        if (incoming != null) {
            ensureCapacity(incoming.remaining());
            this.data.put(incoming);
        }
        this.lastTimestampUs = newBuffer.timeUs;
        return true;
    }

    public final boolean hasPending() {
        return this.pendingCount > 0;
    }

    /**
     * Zeroing pendingCount makes the next queue call treat its buffer as the first again.
     */
    @Override // app.core.DecoderInputBuffer
    public final void clear2() {
        super.clear2();
        this.pendingCount = 0;
    }

    public BatchInputBuffer(int mode) {
        super(mode);
    }
}
