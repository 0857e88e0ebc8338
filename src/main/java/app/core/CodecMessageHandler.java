/*
 * The handler of an AsyncMediaCodec's worker thread: 1 queues a clear sample, 2 an encrypted one
 * (the sample goes back to the shared pool afterwards), 3 ends a flush by opening the flush
 * condition, 4 sets codec parameters. A codec failure is kept in pendingError for the next caller
 * on the codec's own thread to rethrow.
 */
package app.core;

import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class CodecMessageHandler extends Handler {
    public final AsyncMediaCodec owner;

    public CodecMessageHandler(AsyncMediaCodec owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        AsyncMediaCodec owner = this.owner;
        MediaCodec codec = owner.codec;
        CryptoSample sample = null;
        try {
            switch (msg.what) {
                case 1:
                    sample = (CryptoSample) msg.obj;
                    // offset holds the buffer index and size the number of bytes.
                    codec.queueInputBuffer(sample.offset, 0, sample.size, sample.timeUs, sample.flags);
                    break;
                case 2:
                    sample = (CryptoSample) msg.obj;
                    synchronized (AsyncMediaCodec.lock) {
                        codec.queueSecureInputBuffer(sample.offset, 0, sample.cryptoInfo, sample.timeUs, sample.flags);
                    }
                    break;
                case 3:
                    owner.flushCondition.open();
                    break;
                case 4:
                    codec.setParameters((Bundle) msg.obj);
                    break;
                default:
                    owner.pendingError.compareAndSet(null, new IllegalStateException(String.valueOf(msg.what)));
                    break;
            }
        } catch (RuntimeException e) {
            owner.pendingError.compareAndSet(null, e);
        }
        if (sample != null) {
            synchronized (AsyncMediaCodec.pool) {
                AsyncMediaCodec.pool.add(sample);
            }
        }
    }
}
