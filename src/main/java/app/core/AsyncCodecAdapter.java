/*
 * Runs a MediaCodec in asynchronous mode: the codec's callbacks arrive on a callback thread and
 * are queued here (free input buffers, ready output buffers with their info, output format
 * changes, a codec error), so the renderer can dequeue them without blocking. Input goes through
 * the CodecBufferQueue enqueuer (directly or on its own thread). After a flush the codec is started
 * again, as asynchronous mode requires.
 */
package app.core;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;

public final class AsyncCodecAdapter extends MediaCodec.Callback implements CodecAdapter {
    public final MediaCodec codec;
    public final HandlerThread callbackThread;
    public final CodecBufferQueue enqueuer;
    /** The context object of the codec configuration. */
    public final ContextWrapper2 context;
    public final Object lock = new Object();
    public final ArrayDeque<Integer> inputIndices = new ArrayDeque<>();
    /** Output buffer indices, with -2 standing for an output format change. */
    public final ArrayDeque<Integer> outputIndices = new ArrayDeque<>();
    public final ArrayDeque<MediaCodec.BufferInfo> bufferInfos = new ArrayDeque<>();
    public final ArrayDeque<MediaFormat> formats = new ArrayDeque<>();
    public MediaFormat currentFormat;
    public IllegalStateException error;
    public boolean released;

    public AsyncCodecAdapter(MediaCodec codec, HandlerThread callbackThread, CodecBufferQueue enqueuer, ContextWrapper2 context) {
        this.codec = codec;
        this.callbackThread = callbackThread;
        this.enqueuer = enqueuer;
        this.context = context;
    }

    public final void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        this.callbackThread.start();
        this.codec.setCallback(this, new Handler(this.callbackThread.getLooper()));
        this.codec.configure(format, surface, crypto, flags);
    }

    @Override
    public final void onInputBufferAvailable(MediaCodec codec, int index) {
        synchronized (this.lock) {
            this.inputIndices.add(index);
        }
    }

    @Override
    public final void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        synchronized (this.lock) {
            this.outputIndices.add(index);
            this.bufferInfos.add(info);
        }
    }

    @Override
    public final void onError(MediaCodec codec, MediaCodec.CodecException e) {
        synchronized (this.lock) {
            this.error = e;
        }
    }

    @Override
    public final void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        synchronized (this.lock) {
            this.outputIndices.add(-2);
            this.formats.add(format);
        }
    }

    public final void throwPendingError() {
        IllegalStateException e = this.error;
        if (e != null) {
            this.error = null;
            throw e;
        }
    }

    @Override
    public final void start() {
        this.enqueuer.start();
        this.codec.start();
    }

    @Override
    public final int dequeueInputBuffer() {
        this.enqueuer.reset();
        synchronized (this.lock) {
            throwPendingError();
            Integer index = this.inputIndices.poll();
            return index == null ? -1 : index;
        }
    }

    @Override
    public final int dequeueOutputBuffer(MediaCodec.BufferInfo bufferInfo) {
        this.enqueuer.reset();
        synchronized (this.lock) {
            throwPendingError();
            Integer index = this.outputIndices.poll();
            if (index == null) {
                return -1;
            }
            if (index == -2) {
                this.currentFormat = this.formats.poll();
                return -2;
            }
            MediaCodec.BufferInfo info = this.bufferInfos.poll();
            bufferInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);
            return index;
        }
    }

    @Override
    public final MediaFormat getOutputFormat() {
        synchronized (this.lock) {
            return this.currentFormat != null ? this.currentFormat : this.codec.getOutputFormat();
        }
    }

    @Override
    public final ByteBuffer getInputBuffer(int index) {
        return this.codec.getInputBuffer(index);
    }

    @Override
    public final ByteBuffer getOutputBuffer(int index) {
        return this.codec.getOutputBuffer(index);
    }

    @Override
    public final void queueInputBuffer(int index, int size, long presentationTimeUs, int flags) {
        this.enqueuer.queueSecureBuffer(index, size, presentationTimeUs, flags);
    }

    @Override
    public final void queueSecureInputBuffer(int index, CryptoData cryptoData, long presentationTimeUs, int flags) {
        this.enqueuer.queueBuffer(index, cryptoData, presentationTimeUs, flags);
    }

    @Override
    public final void releaseOutputBuffer(int index) {
        this.codec.releaseOutputBuffer(index, true);
    }

    @Override
    public final void releaseOutputBuffer(int index, long renderTimeNs) {
        this.codec.releaseOutputBuffer(index, renderTimeNs);
    }

    @Override
    public final void skipOutputBuffer(int index) {
        this.codec.releaseOutputBuffer(index, false);
    }

    @Override
    public final void flush() {
        this.enqueuer.flush();
        this.codec.flush();
        synchronized (this.lock) {
            this.inputIndices.clear();
            this.outputIndices.clear();
            this.bufferInfos.clear();
            this.formats.clear();
        }
        this.codec.start();
    }

    @Override
    public final void setOutputSurface(Surface surface) {
        this.codec.setOutputSurface(surface);
    }

    @Override
    public final void setOnFrameRenderedListener(final VideoRendererHandler listener, Handler handler) {
        this.codec.setOnFrameRenderedListener(new MediaCodec.OnFrameRenderedListener() {
            @Override
            public void onFrameRendered(MediaCodec codec, long presentationTimeUs, long nanoTime) {
                listener.renderFrame(presentationTimeUs);
            }
        }, handler);
    }

    @Override
    public final void setParameters(Bundle bundle) {
        this.enqueuer.configure(bundle);
    }

    @Override
    public final void setTasks(ArrayList names) {
        if (Build.VERSION.SDK_INT >= 31) {
            this.codec.subscribeToVendorParameters(names);
        }
    }

    @Override
    public final void clearTasks(ArrayList names) {
        if (Build.VERSION.SDK_INT >= 31) {
            this.codec.unsubscribeFromVendorParameters(names);
        }
    }

    @Override
    public final void release() {
        if (this.released) {
            return;
        }
        this.released = true;
        try {
            this.enqueuer.shutdown();
            this.codec.stop();
        } finally {
            this.codec.release();
            this.callbackThread.quit();
        }
    }
}
