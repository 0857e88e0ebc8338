/*
 * Hands input buffers to a MediaCodec: either straight away on the caller's thread or through a
 * worker thread (AsyncMediaCodec). start, flush, reset (rethrow a stored error) and shutdown only
 * have work to do for the threaded form.
 */
package app.core;

import android.os.Bundle;

public interface AudioSink {
    /** Passes codec parameters on. */
    void configure(Bundle params);

    /** Queues an encrypted sample that sits at the start of the input buffer with this index. */
    void queueBuffer(int index, CryptoData data, long presentationTimeUs, int flags);

    /** Queues size clear bytes that sit at the start of the input buffer with this index. */
    void queueSecureBuffer(int index, int size, long presentationTimeUs, int flags);

    default void start() {
    }

    default void flush() {
    }

    /** Rethrows an error that a queued operation met. */
    default void reset() {
    }

    default void shutdown() {
    }
}
