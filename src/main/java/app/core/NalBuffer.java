/*
 * Collects the bytes of one unit whose type equals streamId, behind a fixed prefix of bytes 0, 0,
 * 1 at the front of the buffer. matchType must be called while not started, and a matching type
 * sets length to 3 so append writes after the prefix. rollback then trims trailing bytes and marks
 * the unit complete, and reset clears both flags.
 */
package app.core;

import java.util.Arrays;

public final class NalBuffer {
    public final short streamId;
    public byte[] buffer;
    public int length;
    public boolean started;
    public boolean complete;

    public NalBuffer(int streamId) {
        this.streamId = (short) streamId;
        byte[] initial = new byte[131];
        this.buffer = initial;
        initial[2] = 1;
    }

    public final void append(byte[] bytes, int startOffset, int endOffset) {
        if (this.started) {
            int segmentLength = endOffset - startOffset;
            byte[] tempBuffer = this.buffer;
            int capacity = tempBuffer.length;
            int requiredLength = this.length + segmentLength;
            if (capacity < requiredLength) {
                // Growing to twice the needed length keeps copies rare; for example, length 100
                // plus 60 bytes into capacity 131 grows the buffer to 320.
                tempBuffer = Arrays.copyOf(tempBuffer, requiredLength * 2);
                this.buffer = tempBuffer;
            }
            System.arraycopy(bytes, startOffset, tempBuffer, this.length, segmentLength);
            this.length += segmentLength;
        }
    }

    public final boolean rollback(int count) {
        if (!this.started) {
            return false;
        }
        this.length -= count;
        this.started = false;
        this.complete = true;
        return true;
    }

    public final void reset() {
        this.started = false;
        this.complete = false;
    }

    public final void matchType(int targetType) {
        boolean z = this.started;
        boolean z2 = !z;
        StringUtils2.checkState(z2);
        this.started = targetType == this.streamId;
        if (this.started) {
            this.length = 3;
            this.complete = false;
        }
    }
}
