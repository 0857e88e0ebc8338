/*
 * Trims a byte stream at both ends. queueInput first discards `remaining` bytes from the front. It
 * then keeps the newest `buffer.length` bytes in `buffer` and passes only older bytes to the
 * output buffer. `configure` sets `configured`, and the next `flush` sizes `buffer` and
 * `remaining` from `bufferSize` and `sampleCount` times `inputFormat.bytesPerFrame`. `totalFrames` adds the
 * dropped front bytes divided by `inputFormat.bytesPerFrame`, plus any bytes still pending at end of stream.
 */
package app.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ByteBufferSink extends BaseSink {
    public int sampleCount;
    public byte[] buffer;
    public int bufferSize;
    public boolean configured;
    public int pendingSize;
    public int remaining;
    public long totalFrames;

    @Override
    public final long adjustPosition(long duration) {
        // The result is floored at zero, so a short duration never goes negative once the combined
        // `bufferSize + sampleCount` span, converted by `Util.framesToDurationUs`, is taken off.
        return Math.max(0L, duration - Util.framesToDurationUs(this.inputFormat.sampleRate, (long) (this.bufferSize + this.sampleCount)));
    }

    @Override
    protected final AudioFormat onConfigure(AudioFormat audioFormat) throws FormatException {
        // An unsupported format throws. A supported one with both counts at zero yields
        // `AudioFormat.NOT_SET` instead of the input format.
        if (Util.isEncodingLinearPcm(audioFormat.encoding)) {
            this.configured = true;
            if (this.sampleCount != 0 || this.bufferSize != 0) {
                return audioFormat;
            }
            return AudioFormat.NOT_SET;
        }
        throw new FormatException(audioFormat);
    }

    @Override
    protected final void onFlush() {
        // Buffers are rebuilt only after a `configure` call, because `configured` is cleared here.
        // A later flush without `configure` leaves `buffer` and `remaining` as they are, while
        // `pendingSize` is always reset.
        if (this.configured) {
            this.configured = false;
            this.buffer = new byte[this.bufferSize * this.inputFormat.bytesPerFrame];
            this.remaining = this.sampleCount * this.inputFormat.bytesPerFrame;
        }
        this.pendingSize = 0;
    }

    @Override
    public final ByteBuffer getOutput() {
        // After the end, any bytes still pending are copied out in one buffer and counted as
        // drained, which lets `isEnded` turn true.
        if (super.isEnded() && this.pendingSize > 0) {
            ((Buffer) this.ensureBuffer(this.pendingSize).put(this.buffer, 0, this.pendingSize)).flip();
            this.pendingSize = 0;
        }
        return super.getOutput();
    }

    @Override
    public final boolean isEnded() {
        return super.isEnded() && this.pendingSize == 0;
    }

    @Override
    protected final void onQueueEndOfStream() {
        if (this.configured) {
            if (this.pendingSize > 0) {
                this.totalFrames += this.pendingSize / this.inputFormat.bytesPerFrame;
            }
            this.pendingSize = 0;
        }
    }

    @Override
    public final void queueInput(ByteBuffer byteBuffer) {
        int position = byteBuffer.position();
        int limit = byteBuffer.limit();
        int size = limit - position;
        if (size == 0) {
            return;
        }
        // With `remaining` at 100 and 64 bytes queued, all 64 are skipped and `remaining` drops to
        // 36. Nothing is output until `remaining` reaches zero.
        int min = Math.min(size, this.remaining);
        this.totalFrames += min / this.inputFormat.bytesPerFrame;
        this.remaining -= min;
        ((Buffer) byteBuffer).position(position + min);
        if (this.remaining <= 0) {
            size -= min;
            // `min` becomes how many bytes would overflow `buffer` if all new bytes were appended
            // to the pending ones. For example, a length of 8, 8 pending and 4 new bytes gives 4
            // to emit, taken from pending bytes first and then from the input.
            min = size + this.pendingSize - this.buffer.length;
            ByteBuffer byteBuffer2 = this.ensureBuffer(min);
            int j = Util.constrainValue(min, 0, this.pendingSize);
            byteBuffer2.put(this.buffer, 0, j);
            min = Util.constrainValue(min - j, 0, size);
            ((Buffer) byteBuffer).limit(byteBuffer.position() + min);
            byteBuffer2.put(byteBuffer);
            ((Buffer) byteBuffer).limit(limit);
            size -= min;
            this.pendingSize -= j;
            byte[] tmp = this.buffer;
            // The surviving pending bytes shift to the front, and the input left over is appended
            // after them.
            System.arraycopy(tmp, j, tmp, 0, this.pendingSize);
            byteBuffer.get(this.buffer, this.pendingSize, size);
            this.pendingSize += size;
            ((Buffer) byteBuffer2).flip();
        }
    }

    @Override
    protected final void onReset() {
        this.buffer = Util.EMPTY_BYTE_ARRAY;
    }
}
