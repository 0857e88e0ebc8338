/*
 * Declares codec buffer queue operations: configuration, start, flush, queueing buffers by index
 * with timestamp and flags, reset and shutdown.
 */
package app.core;

import android.os.Bundle;

public interface CodecBufferQueue {

    void configure(Bundle config);

    void start();

    void flush();

    void queueBuffer(int index, CryptoData info, long timeUs, int flags);

    void queueSecureBuffer(int index, int size, long timeUs, int flags);

    void reset();

    void shutdown();
}
