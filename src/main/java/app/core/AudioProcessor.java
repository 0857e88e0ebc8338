/*
 * Contract for an audio stage that is configured with an input format, takes input buffers, yields
 * output and reports when it has ended after end of stream.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public interface AudioProcessor {
    /**
     * A shared zero-capacity direct buffer in native byte order.
     */
    ByteBuffer EMPTY_BUFFER = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());

    void queueInput(ByteBuffer buffer);

    ByteBuffer getOutput();

    void queueEndOfStream();

    boolean isEnded();

    AudioFormat configure(AudioFormat inputFormat) throws FormatException;

    void reset();

    boolean isActive();

    void setListener(ProcessorListener listener);

    // By default the duration is left unchanged
    default long adjustDuration(long durationUs) {
        return durationUs;
    }
}
