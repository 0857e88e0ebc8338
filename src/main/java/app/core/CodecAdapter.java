/*
 * Wraps a MediaCodec-style decoder. Input and output buffers are dequeued, filled or read, and
 * released by index, alongside start, flush, release, surface, listener and parameter controls.
 * The two default methods are for implementations to override: supports reports false, and
 * runInterruptible runs the task directly on the calling thread.
 */
package app.core;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public interface CodecAdapter {
    default boolean supports(AudioSinkOwner owner) {
        return false;
    }

    /**
     * Any CodecTaskException thrown by the task propagates unchanged.
     */
    default void runInterruptible(ThrowingTask throwingTask) throws CodecTaskException {
        throwingTask.run();
    }

    void setTasks(ArrayList tasks);

    void clearTasks(ArrayList tasks);

    void release();

    void setParameters(Bundle bundle);

    void queueSecureInputBuffer(int index, CryptoData cryptoData, long presentationTimeUs, int flags);

    void queueInputBuffer(int index, int size, long presentationTimeUs, int flags);

    void flush();

    int dequeueOutputBuffer(MediaCodec.BufferInfo bufferInfo);

    void releaseOutputBuffer(int index);

    void skipOutputBuffer(int index);

    MediaFormat getOutputFormat();

    void start();

    ByteBuffer getInputBuffer(int index);

    void setOutputSurface(Surface surface);

    void setOnFrameRenderedListener(VideoRendererHandler videoRendererHandler, Handler handler);

    ByteBuffer getOutputBuffer(int index);

    void releaseOutputBuffer(int index, long renderTime);

    int dequeueInputBuffer();
}
