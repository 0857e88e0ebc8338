// The sample queue of one track of a stream period: the extractor writes the track's format, sample
// bytes (into a SampleDataQueue) and sample metadata here, and the player's renderer reads the
// samples back in order through the period's sample stream. Read results: -5 a format, -4 a
// sample (or the end, flag 4), -3 nothing yet. Read flags: 1 peek (the sample stays), 2 give the
// format first, 4 leave the sample bytes out.
package app.core;

import android.os.Looper;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

public final class TrackOutputDelegate implements TrackOutput {
    public final SampleDataQueue dataQueue;
    public final SessionEventSink drmSessionManager;
    public final LoadEventDispatcher eventDispatcher;
    /** The DRM session of the format read last, when it has DRM data. */
    public AudioSinkOwner session;
    /** The format read last (by the renderer). */
    public Format format;
    /** The format the extractor gave last. */
    public Format upstreamFormat;
    public final SampleInfo sampleInfo = new SampleInfo();

    private int capacity = 1000;
    private long[] offsets = new long[1000];
    private int[] sizes = new int[1000];
    private int[] flags = new int[1000];
    private long[] timesUs = new long[1000];
    private ByteSegment[] cryptoDatas = new ByteSegment[1000];
    private Format[] formats = new Format[1000];
    /** Samples queued and not discarded; the first is at relativeFirstIndex of the arrays. */
    private int length;
    private int relativeFirstIndex;
    /** The next sample to read, counted from the first one kept. */
    private int readPosition;
    public long largestQueuedTimestampUs = Long.MIN_VALUE;
    /** Samples before this time are read as decode-only. */
    public long startTimeUs;

    public TrackOutputDelegate(Allocator allocator, SessionEventSink drmSessionManager, LoadEventDispatcher eventDispatcher) {
        this.dataQueue = new SampleDataQueue(allocator);
        this.drmSessionManager = drmSessionManager;
        this.eventDispatcher = eventDispatcher;
    }

    // Writing, on the loading thread.

    @Override
    public final synchronized void format(Format format) {
        this.upstreamFormat = format;
    }

    @Override
    public final int sampleData(StreamReader input, int length, boolean allowEndOfInput) {
        SampleDataQueue queue = this.dataQueue;
        length = queue.preAppend(length);
        AllocationNode node = queue.writeAllocationNode;
        Allocation allocation = (Allocation) node.allocation;
        int read;
        try {
            read = input.read(allocation.data, allocation.offset + (int) (queue.totalBytesWritten - node.startPosition), length);
            if (read == -1) {
                if (allowEndOfInput) {
                    return -1;
                }
                throw new EOFException();
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        queue.postAppend(read);
        return read;
    }

    @Override
    public final void sampleData(BufferReader data, int length, int part) {
        SampleDataQueue queue = this.dataQueue;
        while (length > 0) {
            int toWrite = queue.preAppend(length);
            AllocationNode node = queue.writeAllocationNode;
            Allocation allocation = (Allocation) node.allocation;
            data.readBytes(allocation.data, allocation.offset + (int) (queue.totalBytesWritten - node.startPosition), toWrite);
            queue.postAppend(toWrite);
            length -= toWrite;
        }
    }

    @Override
    public final synchronized void sampleMetadata(long timeUs, int sampleFlags, int size, int offset, ByteSegment cryptoData) {
        Format sampleFormat = this.upstreamFormat;
        StringUtils2.checkState(sampleFormat != null);
        if (this.length == this.capacity) {
            grow();
        }
        long sampleOffset = this.dataQueue.totalBytesWritten - size - offset;
        int index = relativeIndex(this.length);
        this.offsets[index] = sampleOffset;
        this.sizes[index] = size;
        this.flags[index] = sampleFlags;
        this.timesUs[index] = timeUs;
        this.cryptoDatas[index] = cryptoData;
        this.formats[index] = sampleFormat;
        this.length++;
        this.largestQueuedTimestampUs = Math.max(this.largestQueuedTimestampUs, timeUs);
    }

    private void grow() {
        int newCapacity = this.capacity + 1000;
        long[] newOffsets = new long[newCapacity];
        int[] newSizes = new int[newCapacity];
        int[] newFlags = new int[newCapacity];
        long[] newTimes = new long[newCapacity];
        ByteSegment[] newCrypto = new ByteSegment[newCapacity];
        Format[] newFormats = new Format[newCapacity];
        // The ring is unrolled so that the first sample kept lands at index 0.
        int head = this.capacity - this.relativeFirstIndex;
        System.arraycopy(this.offsets, this.relativeFirstIndex, newOffsets, 0, head);
        System.arraycopy(this.sizes, this.relativeFirstIndex, newSizes, 0, head);
        System.arraycopy(this.flags, this.relativeFirstIndex, newFlags, 0, head);
        System.arraycopy(this.timesUs, this.relativeFirstIndex, newTimes, 0, head);
        System.arraycopy(this.cryptoDatas, this.relativeFirstIndex, newCrypto, 0, head);
        System.arraycopy(this.formats, this.relativeFirstIndex, newFormats, 0, head);
        int tail = this.relativeFirstIndex;
        System.arraycopy(this.offsets, 0, newOffsets, head, tail);
        System.arraycopy(this.sizes, 0, newSizes, head, tail);
        System.arraycopy(this.flags, 0, newFlags, head, tail);
        System.arraycopy(this.timesUs, 0, newTimes, head, tail);
        System.arraycopy(this.cryptoDatas, 0, newCrypto, head, tail);
        System.arraycopy(this.formats, 0, newFormats, head, tail);
        this.offsets = newOffsets;
        this.sizes = newSizes;
        this.flags = newFlags;
        this.timesUs = newTimes;
        this.cryptoDatas = newCrypto;
        this.formats = newFormats;
        this.relativeFirstIndex = 0;
        this.capacity = newCapacity;
    }

    private int relativeIndex(int offset) {
        int index = this.relativeFirstIndex + offset;
        return index < this.capacity ? index : index - this.capacity;
    }

    // Reading, on the player's thread.

    /** Whether a read would give something: a sample, a format not yet read, or the end. */
    public final synchronized boolean isReady(boolean loadingFinished) {
        if (this.readPosition == this.length) {
            return loadingFinished || (this.upstreamFormat != null && this.upstreamFormat != this.format);
        }
        return true;
    }

    public final int read(ContextWrapper2 formatHolder, DecoderInputBuffer buffer, int readFlags, boolean loadingFinished) {
        int result;
        synchronized (this) {
            if (this.readPosition == this.length) {
                if (loadingFinished) {
                    buffer.flags = 4;
                    buffer.timeUs = Long.MIN_VALUE;
                    return -4;
                }
                Format upstream = this.upstreamFormat;
                if (upstream != null && ((readFlags & 2) != 0 || upstream != this.format)) {
                    onFormatRead(upstream, formatHolder);
                    return -5;
                }
                return -3;
            }
            int index = relativeIndex(this.readPosition);
            if ((readFlags & 2) != 0 || this.formats[index] != this.format) {
                onFormatRead(this.formats[index], formatHolder);
                return -5;
            }
            buffer.flags = this.flags[index];
            buffer.timeUs = this.timesUs[index];
            buffer.decodeOnly = buffer.timeUs < this.startTimeUs;
            this.sampleInfo.size = this.sizes[index];
            this.sampleInfo.offset = this.offsets[index];
            this.sampleInfo.encryptionInfo = this.cryptoDatas[index];
            result = -4;
        }
        if ((readFlags & 4) == 0) {
            if ((readFlags & 1) != 0) {
                // A peek leaves the sample in place: its bytes are read again next time.
                this.dataQueue.readToBuffer(buffer, this.sampleInfo);
                this.dataQueue.rewind();
                skipTo(this.readPosition);
            } else {
                this.dataQueue.readToBuffer(buffer, this.sampleInfo);
            }
        } else if ((readFlags & 1) == 0) {
            this.dataQueue.skipSample(this.sampleInfo);
        }
        if ((readFlags & 1) == 0) {
            synchronized (this) {
                this.readPosition++;
            }
        }
        return result;
    }

    /** Moves the data queue's read position to the sample at readPosition. */
    private synchronized void skipTo(int position) {
        for (int i = 0; i < position; i++) {
            int index = relativeIndex(i);
            SampleInfo info = new SampleInfo();
            info.offset = this.offsets[index];
            info.size = this.sizes[index];
            this.dataQueue.skipSample(info);
        }
    }

    private void onFormatRead(Format newFormat, ContextWrapper2 formatHolder) {
        Format oldFormat = this.format;
        this.format = newFormat;
        formatHolder.format = newFormat;
        Object oldDrm = oldFormat == null ? null : oldFormat.drmInitData;
        if (oldFormat != null && java.util.Objects.equals(oldDrm, newFormat.drmInitData)) {
            return;
        }
        AudioSinkOwner previous = this.session;
        Looper looper = Looper.myLooper();
        this.session = looper == null || newFormat.drmInitData == null ? null : this.drmSessionManager.create(this.eventDispatcher, newFormat);
        if (previous != null) {
            previous.release(this.eventDispatcher);
        }
    }

    /**
     * Skips the samples before positionUs, or all of them when allowEndOfBuffer and positionUs is
     * past the last one; the number skipped.
     */
    public final synchronized int skip(long positionUs, boolean allowEndOfBuffer) {
        int skipped = 0;
        while (this.readPosition + skipped < this.length && this.timesUs[relativeIndex(this.readPosition + skipped)] < positionUs) {
            skipped++;
        }
        if (this.readPosition + skipped == this.length && !allowEndOfBuffer) {
            skipped = 0;
        }
        for (int i = 0; i < skipped; i++) {
            SampleInfo info = new SampleInfo();
            int index = relativeIndex(this.readPosition + i);
            info.offset = this.offsets[index];
            info.size = this.sizes[index];
            this.dataQueue.skipSample(info);
        }
        this.readPosition += skipped;
        return skipped;
    }

    /**
     * Moves reading to the last key frame at or before timeUs, when it is in the queue (or past
     * its end and allowTimeBeyondBuffer); whether it did.
     */
    public final synchronized boolean seekTo(long timeUs, boolean allowTimeBeyondBuffer) {
        if (this.length == 0 || timeUs < this.timesUs[relativeIndex(0)]
                || (timeUs > this.largestQueuedTimestampUs && !allowTimeBeyondBuffer)) {
            return false;
        }
        int target = -1;
        for (int i = 0; i < this.length && this.timesUs[relativeIndex(i)] <= timeUs; i++) {
            if ((this.flags[relativeIndex(i)] & 1) != 0) {
                target = i;
            }
        }
        if (target == -1) {
            return false;
        }
        this.startTimeUs = timeUs;
        this.readPosition = target;
        this.dataQueue.rewind();
        skipTo(target);
        return true;
    }

    /** Discards the samples already read, giving their memory back. */
    public final void discardToRead() {
        long discardTo;
        synchronized (this) {
            if (this.readPosition == 0) {
                return;
            }
            int lastRead = relativeIndex(this.readPosition - 1);
            discardTo = this.offsets[lastRead] + this.sizes[lastRead];
            this.length -= this.readPosition;
            this.relativeFirstIndex = relativeIndex(this.readPosition);
            this.readPosition = 0;
        }
        this.dataQueue.discardTo(discardTo);
    }

    /** Empties the queue. */
    public final void reset() {
        synchronized (this) {
            this.length = 0;
            this.relativeFirstIndex = 0;
            this.readPosition = 0;
            this.largestQueuedTimestampUs = Long.MIN_VALUE;
            this.upstreamFormat = null;
            Arrays.fill(this.cryptoDatas, null);
            Arrays.fill(this.formats, null);
        }
        this.dataQueue.reset();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
