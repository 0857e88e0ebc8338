// Base of the audio processors: keeps the pending and active formats, the output buffer and the end-of-stream state; subclasses fill the on* steps.
package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class BaseSink implements AudioProcessor {
    public AudioFormat pendingInputFormat = AudioFormat.NOT_SET;
    public AudioFormat pendingOutputFormat = AudioFormat.NOT_SET;
    public AudioFormat inputFormat = AudioFormat.NOT_SET;
    public AudioFormat outputFormat = AudioFormat.NOT_SET;
    public ByteBuffer buffer = EMPTY_BUFFER;
    public ByteBuffer outputBuffer = EMPTY_BUFFER;
    public boolean inputEnded;
    public ProcessorListener listener;

    /** The output format for this input, or NOT_SET when the processor passes it through untouched. */
    protected abstract AudioFormat onConfigure(AudioFormat inputFormat) throws FormatException;

    protected void onQueueEndOfStream() {
    }

    protected void onFlush() {
    }

    protected void onReset() {
    }

    /** The media position for a playout position, after what this processor holds back. */
    public long adjustPosition(long positionUs) {
        return positionUs;
    }

    @Override
    public final AudioFormat configure(AudioFormat inputFormat) throws FormatException {
        this.pendingInputFormat = inputFormat;
        this.pendingOutputFormat = onConfigure(inputFormat);
        return isActive() ? this.pendingOutputFormat : AudioFormat.NOT_SET;
    }

    @Override
    public boolean isActive() {
        return this.pendingOutputFormat != AudioFormat.NOT_SET;
    }

    @Override
    public ByteBuffer getOutput() {
        ByteBuffer output = this.outputBuffer;
        this.outputBuffer = EMPTY_BUFFER;
        return output;
    }

    @Override
    public final void queueEndOfStream() {
        this.inputEnded = true;
        onQueueEndOfStream();
    }

    @Override
    public boolean isEnded() {
        return this.inputEnded && this.outputBuffer == EMPTY_BUFFER;
    }

    @Override
    public void setListener(ProcessorListener listener) {
        this.listener = listener;
    }

    /** Drops what is queued and makes the pending formats active. */
    public final void flush() {
        this.outputBuffer = EMPTY_BUFFER;
        this.inputEnded = false;
        boolean changed = !this.outputFormat.equals(this.pendingOutputFormat);
        this.inputFormat = this.pendingInputFormat;
        this.outputFormat = this.pendingOutputFormat;
        onFlush();
        if (changed && this.listener != null) {
            this.listener.onOutputFormatChanged(this, this.outputFormat);
        }
    }

    @Override
    public final void reset() {
        flush();
        this.buffer = EMPTY_BUFFER;
        this.pendingInputFormat = AudioFormat.NOT_SET;
        this.pendingOutputFormat = AudioFormat.NOT_SET;
        this.inputFormat = AudioFormat.NOT_SET;
        this.outputFormat = AudioFormat.NOT_SET;
        onReset();
    }

    /** A cleared buffer of at least size bytes that becomes the next output. */
    public final ByteBuffer ensureBuffer(int size) {
        if (this.buffer.capacity() < size) {
            this.buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        } else {
            this.buffer.clear();
        }
        this.outputBuffer = this.buffer;
        return this.buffer;
    }
}
