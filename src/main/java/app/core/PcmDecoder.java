/*
 * Decodes samples by giving each input buffer's bytes to a ResolvedMedia parser and wrapping the
 * resulting SegmentIndex with its timing in an OffsetTrack output. The SimpleDecoder base is given
 * two input and two output buffer slots, filled through the factory methods here. The constructor
 * grows each input buffer to 1024 bytes before any decoding.
 */
package app.core;

import java.nio.ByteBuffer;

public final class PcmDecoder extends SimpleDecoder implements SubtitleDecoder {
    public final ResolvedMedia decoder;

    @Override
    public final void setPositionUs(long positionUs) {
    }

    public PcmDecoder(ResolvedMedia decoder) {
        super(new SampleDataBuffer[2], new OffsetTrack[2]);
        int count = this.availableInputBufferCount;
        DecoderInputBuffer[] buffers = this.availableInputBuffers;
        // Requires every input buffer to be available at construction, so the loop below reaches
        // all of them.
        StringUtils2.checkState(count == buffers.length);
        for (DecoderInputBuffer buffer : buffers) {
            buffer.ensureCapacity(1024);
        }
        this.decoder = decoder;
    }

    @Override
    public final BaseTrackStream createOutputBuffer() {
        return new OffsetTrack(this);
    }

    @Override
    public final LauncherException2 createUnexpectedDecodeException(Throwable error) {
        return new DecodeException2("Unexpected decode error", error);
    }

    @Override
    public final DecoderInputBuffer createInputBuffer() {
        return new SampleDataBuffer(1);
    }

    @Override
    public final LauncherException2 decode(DecoderInputBuffer inputBuffer, BaseTrackStream outputBuffer, boolean reset) {
        SampleDataBuffer sampleBuffer = (SampleDataBuffer) inputBuffer;
        OffsetTrack output = (OffsetTrack) outputBuffer;
        try {
            // Lets the catch clause below accept the checked exception.
            if (false) {
                throw (DecodeException2) null;
            }
            ByteBuffer data = sampleBuffer.data;
            data.getClass();
            byte[] bytes = data.array();
            int limit = data.limit();
            ResolvedMedia resolved = this.decoder;
            // When reset is true, the parser's state is cleared before this buffer is parsed.
            if (reset) {
                resolved.reset();
            }
            // Only bytes from 0 up to limit are parsed, because the backing array may be larger
            // than the data written.
            SegmentIndex index = resolved.parse(bytes, 0, limit);
            long timeUs = sampleBuffer.timeUs;
            long timeUs2 = sampleBuffer.timeUs2;
            output.offsetUs = timeUs;
            output.delegate = index;
            // Long.MAX_VALUE in timeUs2 means it is unset, so offset falls back to timeUs; e.g.
            // timeUs 5000 with timeUs2 at MAX gives an offset of 5000.
            output.offset = timeUs2 != Long.MAX_VALUE ? timeUs2 : timeUs;
            output.ended = false;
            return null;
        } catch (DecodeException2 exception) {
            return exception;
        }
    }
}
