/*
 * Wraps a primary sample stream and, on each primary read, pulls samples from a second source and
 * attaches the matching one to the primary buffer as supplemental data. Each secondary sample is
 * stored by timestamp, prefixed with its format's initialization data, in a sorted map capped at
 * capacity entries. Once secondary timestamps go backwards, the store is dropped and every later
 * primary read passes through unchanged. Readiness, offsets, skipping and errors come from the
 * primary source.
 */
package app.core;

import android.util.LongSparseArray;

import java.nio.ByteBuffer;
import java.util.List;

public final class BufferedSampleReader implements SampleStream {

    public final SampleStream bufferSource;
    public final DecoderInputBuffer decodeBuffer;
    public final ContextWrapper2 formatHolder;
    public final LongSparseArray samples;
    public final SampleStream upstream;
    /**
     * Set once secondary timestamps decrease and never cleared. It turns off attachment and the
     * secondary error check.
     */
    public boolean reachedEnd;
    /**
     * Set when the secondary source reports flag 4. Later reads skip the read-ahead but still
     * attach stored samples.
     */
    public boolean sourceEnded;
    public final int capacity;
    public long lastTimeUs;
    public byte[] cachedSample;

    public BufferedSampleReader(SampleStream sampleSource, SampleStream sampleSource2, Format format) {
        this.upstream = sampleSource;
        this.bufferSource = sampleSource2;
        this.formatHolder = new ContextWrapper2();
        this.decodeBuffer = new DecoderInputBuffer(1);
        this.samples = new LongSparseArray();
        int i = format.maxInputSize;
        // A maxInputSize of 16 gives a capacity of 18 entries, and an unknown size of -1 also
        // gives 18.
        this.capacity = i != -1 ? i + 2 : 18;
        // Sentinel meaning no secondary timestamp has been seen yet, so the first sample cannot
        // trigger the backwards check.
        this.lastTimeUs = -9223372036854775807L;
    }

    @Override
    public final boolean isReady() {
        return this.upstream.isReady();
    }

    @Override
    public final int getStreamOffset() {
        return this.upstream.getStreamOffset();
    }

    @Override
    public final int readData(ContextWrapper2 formatHolder, DecoderInputBuffer buffer, int readFlags) {
        int readData = this.upstream.readData(formatHolder, buffer, readFlags);
        // Supplemental data is added only for a result of -4 on a buffer without flag 4, with
        // neither bit 1 nor bit 4 set in readFlags, and before reachedEnd. Everything else returns
        // the primary result untouched.
        if (readData != -4 || buffer.hasFlags(4) || (readFlags & 4) != 0 || (readFlags & 1) != 0 || this.reachedEnd) {
            return readData;
        }
        long j = buffer.timeUs;
        // Read ahead from the secondary source up to this buffer's time, keeping its samples by timestamp
        if (!this.sourceEnded) {
            while (true) {
                DecoderInputBuffer decoderInputBuffer = this.decodeBuffer;
                decoderInputBuffer.clear2();
                ContextWrapper2 containerFormatHolder = this.formatHolder;
                int readDataResult = this.bufferSource.readData(containerFormatHolder, decoderInputBuffer, 0);
                // -3 ends this read-ahead pass, and -5 discards the read and reads again. Any
                // other result is taken as a sample.
                if (readDataResult == -3) {
                    break;
                } else if (readDataResult == -5) {
                } else {
                    if (decoderInputBuffer.hasFlags(4)) {
                        this.sourceEnded = true;
                        break;
                    }
                    long j2 = decoderInputBuffer.timeUs;
                    long j3 = this.lastTimeUs;
                    if (j3 != -9223372036854775807L && j2 < j3) {
                        this.reachedEnd = true;
                        this.samples.clear();
                        this.cachedSample = null;
                    }
                    this.lastTimeUs = j2;
                    ByteBuffer decoderInputBuffer2 = decoderInputBuffer.data;
                    if (!this.reachedEnd && decoderInputBuffer2 != null) {
                        decoderInputBuffer.flipBuffers();
                        Format format = (Format) containerFormatHolder.format;
                        int i = 0;
                        if (format != null) {
                            List list = format.initializationData;
                            int i2 = 0;
                            for (int i3 = 0; i3 < list.size(); i3++) {
                                i2 += ((byte[]) list.get(i3)).length;
                            }
                            i = i2;
                        }
                        // With initialization arrays of 3 and 4 bytes and a 10-byte payload, the
                        // stored sample is 17 bytes, with the payload starting at offset 7.
                        byte[] bArr2 = new byte[decoderInputBuffer2.remaining() + i];
                        if (format != null) {
                            List list = format.initializationData;
                            int i4 = 0;
                            for (int i5 = 0; i5 < list.size(); i5++) {
                                byte[] bArr3 = (byte[]) list.get(i5);
                                System.arraycopy(bArr3, 0, bArr2, i4, bArr3.length);
                                i4 += bArr3.length;
                            }
                        }
                        decoderInputBuffer2.get(bArr2, i, decoderInputBuffer2.remaining());
                        this.samples.put(j2, bArr2);
                        // Keys stay sorted, so index 0 is the earliest timestamp and the oldest
                        // samples are evicted first.
                        while (this.samples.size() > this.capacity) {
                            this.samples.removeAt(0);
                        }
                    }
                    // Reading stops after the first sample later than the primary buffer, so the
                    // store ends one sample past it.
                    if (j2 > j) {
                        break;
                    }
                }
            }
        }
        // Attach the latest sample at or before this buffer's time as supplemental data
        long j4 = buffer.timeUs;
        byte[] bArr4 = null;
        int i5 = 0;
        // Keys 100, 200 and 300 with a buffer at 250 pick the sample at 200. If none lies at or
        // before the buffer time, the sample from an earlier read is reused.
        while (true) {
            if (i5 >= this.samples.size()) {
                break;
            } else if (this.samples.keyAt(i5) > j4) {
                break;
            } else {
                bArr4 = (byte[]) this.samples.valueAt(i5);
                i5++;
            }
        }
        if (bArr4 != null) {
            this.cachedSample = bArr4;
        }
        byte[] bArr6 = this.cachedSample;
        if (bArr6 == null) {
            return readData;
        }
        int length = bArr6.length;
        ByteBuffer byteBuffer = buffer.supplementalBuffer;
        // The existing buffer is reused when it is big enough; otherwise it is replaced with one
        // of exactly the sample's length.
        if (byteBuffer != null && byteBuffer.capacity() >= length) {
            buffer.supplementalBuffer.clear();
        } else {
            buffer.supplementalBuffer = ByteBuffer.allocate(length);
        }
        buffer.supplementalBuffer.put(bArr6);
        buffer.addFlags(268435456);
        return readData;
    }

    @Override
    public final void maybeThrowError() {
        this.upstream.maybeThrowError();
        if (!this.reachedEnd) {
            this.bufferSource.maybeThrowError();
        }
    }

    @Override
    public final int skipData(long positionUs) {
        return this.upstream.skipData(positionUs);
    }
}
