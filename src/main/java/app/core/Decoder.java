/*
 * Buffer-queue decoder contract: take an input buffer, hand it back filled, take decoded output
 * once the play position reaches it; flush drops queued input, release ends the decoder.
 */
package app.core;

public interface Decoder {
    Object dequeueInputBuffer();

    void releaseOutputBuffer(SampleDataBuffer inputBuffer);

    Object dequeueOutputBuffer();

    void setPositionUs(long positionUs);

    void setStartTimeUs(long startTimeUs);

    void flush();

    void release();
}
