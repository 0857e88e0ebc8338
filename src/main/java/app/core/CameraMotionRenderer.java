/*
 * Renderer that reads samples from its stream ahead of the playback position and signals a
 * listener supplied through handleMessage. render keeps reading while the last sample time is
 * below positionUs plus 100000. Each 16-byte sample at or after the last reset position leads to
 * releaseChain on the listener. Disabling and stream changes call detachChain, and a stream change
 * also resets the sample time so the next render starts reading at once.
 */
package app.core;

import java.nio.ByteBuffer;

public final class CameraMotionRenderer extends Renderer {
    public final DecoderInputBuffer buffer;
    public ChainedFrameListener listener;
    /**
     * Timestamp of the last sample read; Long.MIN_VALUE makes the next render read at once.
     */
    public long lastSampleTimeUs;
    public final BufferReader scratch;

    public CameraMotionRenderer() {
        super(6);
        this.buffer = new DecoderInputBuffer(1);
        this.scratch = new BufferReader();
    }

    /** Motion samples are read ahead of the position and never hold playback back. */
    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final void handleMessage(int messageType, Object message) {
        // Only message type 8 is handled. Its payload must be a ChainedFrameListener or the cast
        // throws, and null clears the listener.
        if (messageType == 8) {
            this.listener = (ChainedFrameListener) message;
        }
    }

    @Override
    public final void onDisabled() {
        ChainedFrameListener chainedFrameListener = this.listener;
        if (chainedFrameListener != null) {
            chainedFrameListener.detachChain();
        }
    }

    @Override
    public final void onStreamChanged(long offsetUs, boolean isMultiStream, boolean isLastItem) {
        this.lastSampleTimeUs = Long.MIN_VALUE;
        ChainedFrameListener chainedFrameListener = this.listener;
        if (chainedFrameListener != null) {
            chainedFrameListener.detachChain();
        }
    }

    @Override
    public final void render(long positionUs, long elapsedRealtimeUs) {
        while (!hasReadStreamToEnd()) {
            // Reading continues while the last sample is earlier than 100000 microseconds past the
            // position; at positionUs 2000000, reads go on until a sample reaches 2100000.
            if (this.lastSampleTimeUs < 100000 + positionUs) {
                DecoderInputBuffer decoderInputBuffer = this.buffer;
                decoderInputBuffer.clear2();
                ContextWrapper2 contextWrapper2 = this.formatHolder;
                contextWrapper2.clear();
                // Any readSource result other than -4 ends this call, and so does the end-of-stream flag check
                // on the buffer.
                if (readSource(contextWrapper2, decoderInputBuffer, 0) != -4 || decoderInputBuffer.hasFlags(4)) {
                    return;
                }
                this.lastSampleTimeUs = decoderInputBuffer.timeUs;
                // Samples earlier than the last reset position are consumed but not reported.
                boolean beforeResetPosition = this.lastSampleTimeUs < this.lastResetPositionUs;
                if (this.listener == null || beforeResetPosition) {
                    continue;
                } else {
                    decoderInputBuffer.flipBuffers();
                    ByteBuffer byteBuffer = decoderInputBuffer.data;
                    String unused = Util.DEVICE_INFO;
                    float[] floats = null;
                    // A sample holds a 4-byte header followed by three floats.
                    if (byteBuffer.remaining() == 16) {
                        BufferReader bufferReader = this.scratch;
                        // Reading starts 4 bytes past the array offset, so the three readInt calls
                        // cover the remaining 12 bytes.
                        bufferReader.reset(byteBuffer.array(), byteBuffer.limit());
                        bufferReader.setPosition(byteBuffer.arrayOffset() + 4);
                        float[] parsedFloats = new float[3];
                        for (int i = 0; i < 3; i++) {
                            parsedFloats[i] = Float.intBitsToFloat(bufferReader.readInt());
                        }
                        floats = parsedFloats;
                    }
                    if (floats == null) {
                        continue;
                    } else {
                        this.listener.releaseChain();
                    }
                }
            } else {
                return;
            }
        }
    }
}
