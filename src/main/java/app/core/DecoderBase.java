/*
 * Manages the buffers of a decoder, with a pool of 10 input buffers and 2 output buffers. A caller
 * takes one input buffer with dequeueInputBuffer, fills it, and returns it through
 * releaseOutputBuffer, which queues it in readyBuffers with an increasing order number.
 * setPositionUs moves the play position. dequeueOutputBuffer then decodes queued buffers whose
 * time has been reached, using the subclass hooks decodeInputBuffer, canDecode and
 * createDecoderFrame. flush returns every queued or held input buffer to the free pool.
 */
package app.core;

import java.util.ArrayDeque;

public abstract class DecoderBase implements Decoder {
    /**
     * The pool of free input buffers; flush and dequeueOutputBuffer return used buffers here after
     * clear2().
     */
    public final ArrayDeque availableInputBuffers;
    public final ArrayDeque availableOutputBuffers;
    /**
     * The single input buffer currently handed to the caller, or null when none is out.
     */
    public SortableItem currentBuffer;
    /**
     * Stamped into each queued buffer's order field, then incremented; flush resets it to 0.
     */
    public long nextOutputIndex;
    /**
     * Buffers with timeUs above this value stay queued in dequeueOutputBuffer.
     */
    public long positionUs;
    /**
     * A FIFO queue; dequeueOutputBuffer only inspects its head, so buffers are processed in
     * release order.
     */
    public final ArrayDeque readyBuffers;
    public long startTimeUs;

    public abstract boolean canDecode();

    public abstract void decodeInputBuffer(SortableItem sortableItem);

    public abstract SegmentIndex createDecoderFrame();

    public DecoderBase() {
        this.availableInputBuffers = new ArrayDeque();
        for (int i = 0; i < 10; i++) {
            this.availableInputBuffers.add(new SortableItem(1));
        }
        this.availableOutputBuffers = new ArrayDeque();
        for (int i2 = 0; i2 < 2; i2++) {
            MultiTask releaseCallback = new MultiTask(this, (byte) 1);
            OffsetTrack outputBuffer = new OffsetTrack();
            outputBuffer.output = releaseCallback;
            this.availableOutputBuffers.add(outputBuffer);
        }
        this.readyBuffers = new ArrayDeque();
        // This sentinel means no start time is set, which disables the drop check in
        // releaseOutputBuffer.
        this.startTimeUs = -9223372036854775807L;
    }

    @Override // app.core.Decoder
    public void release() {}

    @Override // app.core.Decoder
    public final void setPositionUs(long j) {
        this.positionUs = j;
    }

    @Override // app.core.Decoder
    public void flush() {
        // Only input buffers are reclaimed; output buffers already handed out are not put back in
        // availableOutputBuffers here.
        this.nextOutputIndex = 0L;
        this.positionUs = 0L;
        while (!this.readyBuffers.isEmpty()) {
            SortableItem readyBuffer = (SortableItem) this.readyBuffers.poll();
            readyBuffer.clear2();
            this.availableInputBuffers.add(readyBuffer);
        }
        SortableItem current = this.currentBuffer;
        if (current != null) {
            current.clear2();
            this.availableInputBuffers.add(current);
            this.currentBuffer = null;
        }
    }

    @Override // app.core.Decoder
    public OffsetTrack dequeueOutputBuffer() {
        // With no free output buffer, it returns null without touching the queued input.
        if (this.availableOutputBuffers.isEmpty()) {
            return null;
        }
        while (!this.readyBuffers.isEmpty()) {
            SortableItem next = (SortableItem) this.readyBuffers.peek();
            // For example, with positionUs 1000 and queued times 900 then 1200, the 900 buffer is
            // processed and the 1200 buffer waits.
            if (next.timeUs > this.positionUs) {
                break;
            }
            SortableItem inputBuffer = (SortableItem) this.readyBuffers.poll();
            // A buffer with flag 4 is not decoded. It produces an output buffer carrying flag 4,
            // and the input is recycled.
            if (inputBuffer.hasFlags(4)) {
                OffsetTrack offsetTrack = (OffsetTrack) this.availableOutputBuffers.pollFirst();
                offsetTrack.addFlags(4);
                inputBuffer.clear2();
                this.availableInputBuffers.add(inputBuffer);
                return offsetTrack;
            }
            decodeInputBuffer(inputBuffer);
            // When canDecode() is false, the input is recycled and the loop moves on to the next
            // queued buffer.
            if (canDecode()) {
                SegmentIndex audioSinkOwner = createDecoderFrame();
                OffsetTrack offsetTrack2 = (OffsetTrack) this.availableOutputBuffers.pollFirst();
                // The output's offsetUs and offset both take the input buffer's time.
                long j = offsetTrack2.offsetUs = inputBuffer.timeUs;
                offsetTrack2.delegate = audioSinkOwner;
                offsetTrack2.offset = j;
                inputBuffer.clear2();
                this.availableInputBuffers.add(inputBuffer);
                return offsetTrack2;
            }
            inputBuffer.clear2();
            this.availableInputBuffers.add(inputBuffer);
        }
        return null;
    }

    @Override // app.core.Decoder
    public final void releaseOutputBuffer(SampleDataBuffer sampleDataBuffer) {
        // The buffer passed in must be the one last handed out by dequeueInputBuffer.
        StringUtils2.check(sampleDataBuffer == this.currentBuffer);
        SortableItem sortableItem = (SortableItem) sampleDataBuffer;
        long j;
        long start;
        // Buffers that end before the start time are recycled instead of queued
        if (!sortableItem.hasFlags(4) && (j = sortableItem.timeUs) != Long.MIN_VALUE && (start = this.startTimeUs) != -9223372036854775807L && j < start) {
            sortableItem.clear2();
            this.availableInputBuffers.add(sortableItem);
        } else {
            // For example, three buffers released after a flush get order values 0, 1 and 2.
            sortableItem.order = this.nextOutputIndex++;
            this.readyBuffers.add(sortableItem);
        }
        this.currentBuffer = null;
    }

    @Override // app.core.Decoder
    public final void setStartTimeUs(long j) {
        this.startTimeUs = j;
    }

    @Override // app.core.Decoder
    public final Object dequeueInputBuffer() {
        // Only one input buffer may be out at a time; a second call before the first is released
        // fails this check.
        StringUtils2.checkState(this.currentBuffer == null);
        if (this.availableInputBuffers.isEmpty()) {
            // Returns null when all 10 input buffers are queued or held.
            return null;
        }
        SortableItem sortableItem = (SortableItem) this.availableInputBuffers.pollFirst();
        this.currentBuffer = sortableItem;
        return sortableItem;
    }
}
