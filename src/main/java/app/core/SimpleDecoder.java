/*
 * Decoder base that runs decode on its own thread: callers take free input buffers, queue them
 * filled, and take decoded output buffers in queue order; an output buffer comes back through
 * register. Subclasses make the buffers and decode one input into one output.
 */
package app.core;

import java.util.ArrayDeque;

/**
 * A decoder base that keeps one worker thread pairing queued input buffers with free output
 * buffers, all under the one lock. A caller takes a free input with dequeueInputBuffer, fills it
 * and hands it to queueInputBuffer, which wakes the thread. decodeNext then takes the oldest input
 * and a free output, decodes outside the lock, and queues the output for dequeueOutputBuffer; the
 * caller gives the output back through register. flush drops pending work and marks the next
 * decode as a reset. The first decode failure is stored and rethrown by later caller calls.
 */
public abstract class SimpleDecoder {
    public final Object lock = new Object();
    public final Thread decodeThread;
    /**
     * Filled inputs wait here in the order they were queued, and the thread takes them oldest
     * first.
     */
    public final ArrayDeque queuedInputBuffers = new ArrayDeque();
    public final ArrayDeque queuedOutputBuffers = new ArrayDeque();
    /**
     * Both arrays are used as stacks: the slots below each count are free, and the top is taken
     * first. For example, with 3 inputs the count starts at 3, so the first dequeue takes index 2
     * and leaves 2.
     */
    public final DecoderInputBuffer[] availableInputBuffers;
    public final BaseTrackStream[] availableOutputBuffers;
    public int availableInputBufferCount;
    public int availableOutputBufferCount;
    /**
     * The caller may hold at most one input at a time, from dequeueInputBuffer until
     * queueInputBuffer.
     */
    public DecoderInputBuffer dequeuedInputBuffer;
    /**
     * Once set, the worker thread has stopped, and every dequeue or queue call throws it.
     */
    public LauncherException2 exception;
    /**
     * Set by flush and cleared when the thread takes its next input, which then decodes with reset
     * true; checked again after decoding.
     */
    public boolean flushed;
    public boolean released;
    /**
     * Counts decode-only outputs dropped since the last flush.
     */
    public int skippedOutputBufferCount;

    public SimpleDecoder(DecoderInputBuffer[] inputBuffers, BaseTrackStream[] outputBuffers) {
        this.availableInputBuffers = inputBuffers;
        this.availableInputBufferCount = inputBuffers.length;
        for (int i = 0; i < inputBuffers.length; i++) {
            // These abstract factories run from the base constructor, before a subclass's own
            // fields are initialised, so they must not rely on them.
            inputBuffers[i] = createInputBuffer();
        }
        this.availableOutputBuffers = outputBuffers;
        this.availableOutputBufferCount = outputBuffers.length;
        for (int i = 0; i < outputBuffers.length; i++) {
            outputBuffers[i] = createOutputBuffer();
        }
        this.decodeThread = new Thread("SimpleDecoder") {
            @Override
            public void run() {
                try {
                    while (decodeNext()) {
                    }
                } catch (InterruptedException e) {
                    // An interrupt is rethrown unchecked, which ends the decode thread.
                    throw new IllegalStateException(e);
                }
            }
        };
        this.decodeThread.start();
    }

    public abstract DecoderInputBuffer createInputBuffer();

    public abstract BaseTrackStream createOutputBuffer();

    public abstract LauncherException2 createUnexpectedDecodeException(Throwable error);

    /**
     * Decodes inputBuffer into outputBuffer; returns the failure, or null on success. reset is
     * true for the first input after a flush.
     */
    public abstract LauncherException2 decode(DecoderInputBuffer inputBuffer, BaseTrackStream outputBuffer, boolean reset);

    public final void throwIfFailed() throws LauncherException2 {
        LauncherException2 error = this.exception;
        if (error != null) {
            throw error;
        }
    }

    /**
     * Returns a free input buffer, or null when all are queued or held.
     */
    public final DecoderInputBuffer dequeueInputBuffer() throws LauncherException2 {
        synchronized (this.lock) {
            throwIfFailed();
            // The held buffer must be queued before another can be taken.
            StringUtils2.checkState(this.dequeuedInputBuffer == null);
            if (this.availableInputBufferCount == 0) {
                return null;
            }
            DecoderInputBuffer buffer = this.availableInputBuffers[--this.availableInputBufferCount];
            this.dequeuedInputBuffer = buffer;
            return buffer;
        }
    }

    /**
     * Queues the buffer last returned by dequeueInputBuffer for decoding.
     */
    public final void queueInputBuffer(DecoderInputBuffer inputBuffer) throws LauncherException2 {
        synchronized (this.lock) {
            throwIfFailed();
            // Only the buffer handed out by the last dequeue is accepted.
            StringUtils2.checkArgument(inputBuffer == this.dequeuedInputBuffer);
            this.queuedInputBuffers.addLast(inputBuffer);
            // A single thread waits on the lock, so notify is enough, and it is only needed once
            // both an input and a free output exist.
            if (canDecode()) {
                this.lock.notify();
            }
            this.dequeuedInputBuffer = null;
        }
    }

    /**
     * Returns the oldest decoded output buffer, or null when none is ready.
     */
    public final BaseTrackStream dequeueOutputBuffer() throws LauncherException2 {
        synchronized (this.lock) {
            throwIfFailed();
            if (this.queuedOutputBuffers.isEmpty()) {
                return null;
            }
            return (BaseTrackStream) this.queuedOutputBuffers.removeFirst();
        }
    }

    /**
     * Takes back an output buffer the caller is done with.
     */
    public final void register(BaseTrackStream outputBuffer) {
        synchronized (this.lock) {
            // Flags and timing are cleared so the buffer goes back on the free stack blank.
            outputBuffer.flags = 0;
            outputBuffer.offsetUs = 0L;
            outputBuffer.ended = false;
            this.availableOutputBuffers[this.availableOutputBufferCount++] = outputBuffer;
            // A returned output can unblock an input that was waiting for one.
            if (canDecode()) {
                this.lock.notify();
            }
        }
    }

    public final void flush() {
        synchronized (this.lock) {
            this.flushed = true;
            this.skippedOutputBufferCount = 0;
            // A buffer the caller still holds also returns to the free stack, so the caller's
            // reference is no longer theirs after a flush.
            if (this.dequeuedInputBuffer != null) {
                releaseInputBuffer(this.dequeuedInputBuffer);
                this.dequeuedInputBuffer = null;
            }
            while (!this.queuedInputBuffers.isEmpty()) {
                releaseInputBuffer((DecoderInputBuffer) this.queuedInputBuffers.removeFirst());
            }
            while (!this.queuedOutputBuffers.isEmpty()) {
                ((BaseTrackStream) this.queuedOutputBuffers.removeFirst()).onDisabled();
            }
        }
    }

    public void release() {
        synchronized (this.lock) {
            this.released = true;
            // Wakes the thread, which sees released and returns false from decodeNext.
            this.lock.notify();
        }
        try {
            // Waits for any decode in progress to end; an interrupt while waiting is kept as the
            // thread's interrupt status.
            this.decodeThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public final void releaseInputBuffer(DecoderInputBuffer inputBuffer) {
        inputBuffer.clear2();
        this.availableInputBuffers[this.availableInputBufferCount++] = inputBuffer;
    }

    public final boolean canDecode() {
        return !this.queuedInputBuffers.isEmpty() && this.availableOutputBufferCount > 0;
    }

    /**
     * Waits for work and decodes one input; false once released.
     */
    public final boolean decodeNext() throws InterruptedException {
        DecoderInputBuffer inputBuffer;
        BaseTrackStream outputBuffer;
        boolean reset;
        synchronized (this.lock) {
            // The loop also covers spurious wakeups.
            while (!this.released && !canDecode()) {
                this.lock.wait();
            }
            if (this.released) {
                return false;
            }
            inputBuffer = (DecoderInputBuffer) this.queuedInputBuffers.removeFirst();
            outputBuffer = this.availableOutputBuffers[--this.availableOutputBufferCount];
            // Reading and clearing flushed under the lock ties the reset to this first input after
            // the flush.
            reset = this.flushed;
            this.flushed = false;
        }
        if (inputBuffer.hasFlags(4)) {
            // The end-of-stream flag passes to the output without decoding.
            outputBuffer.addFlags(4);
        } else {
            // Decode-only input still decodes, but its output is marked so it is dropped
            // afterwards rather than queued.
            if (inputBuffer.decodeOnly) {
                outputBuffer.addFlags(Integer.MIN_VALUE);
            }
            LauncherException2 error;
            try {
                // Decoding runs outside the lock, so callers can queue and dequeue meanwhile.
                error = decode(inputBuffer, outputBuffer, reset);
            } catch (RuntimeException | OutOfMemoryError e) {
                // Runtime errors and out-of-memory are turned into a decoder failure by the
                // subclass.
                error = createUnexpectedDecodeException(e);
            }
            if (error != null) {
                synchronized (this.lock) {
                    this.exception = error;
                }
                // Returning false ends the thread loop; the stored error reaches the caller on its
                // next throwIfFailed.
                return false;
            }
        }
        synchronized (this.lock) {
            if (this.flushed) {
                // A flush came while decoding: the output is stale.
                outputBuffer.onDisabled();
            } else if (outputBuffer.hasFlags(Integer.MIN_VALUE)) {
                this.skippedOutputBufferCount++;
                outputBuffer.onDisabled();
            } else {
                this.queuedOutputBuffers.addLast(outputBuffer);
            }
            // The input goes back to the free stack in each of the three cases.
            releaseInputBuffer(inputBuffer);
        }
        return true;
    }
}
