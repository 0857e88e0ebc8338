/*
 * Small general-purpose holder that several parts share: a value with a few named slots (a
 * splitter's matcher, a loader's owner, a request's pending key, a generation's in-flight flag),
 * the synchronous buffer queue (CodecBufferQueue) of a MediaCodec (when built with one), a DRM session that failed
 * with an error (when built with one), and with kind 7 the provider of the DRM session manager.
 */
package app.core;

import android.media.MediaCodec;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AudioSinkOwner implements CodecBufferQueue {
    public final byte kind;
    public Object value;
    /** A request not answered yet; a newer request replaces it. */
    public Object pending;
    public Object handler;
    public Object sink;
    public Object target;
    /** An audio output's listener (SinkListenerImpl). */
    public Object listener;
    /** Kind 21: set while a refresh of this generation runs. */
    public Object loading;
    public final MediaCodec codec;
    /** The error of a failed DRM session. */
    public final HttpException error;

    public AudioSinkOwner() {
        this((byte) 0);
    }

    public AudioSinkOwner(byte kind) {
        this.kind = kind;
        this.codec = null;
        this.error = null;
        if (kind == 21) {
            this.loading = new AtomicBoolean(false);
        }
    }

    public AudioSinkOwner(Object value) {
        this.kind = 1;
        this.value = value;
        this.codec = null;
        this.error = null;
    }

    public AudioSinkOwner(MediaCodec codec) {
        this.kind = 2;
        this.codec = codec;
        this.error = null;
    }

    public AudioSinkOwner(HttpException error) {
        this.kind = 3;
        this.codec = null;
        this.error = error;
    }

    /** The flag that keeps two refreshes of one generation from running at once. */
    public final AtomicBoolean inFlight() {
        return (AtomicBoolean) this.loading;
    }

    /** Drops the pending request and the value, so a late answer finds nothing to update. */
    public final void invalidate() {
        this.pending = null;
        this.value = null;
    }

    /**
     * Kind 7: the DRM session manager for a media item. No DRM scheme is supported, so every item
     * gets the manager that turns protected formats into failed sessions.
     */
    public final SessionEventSink createSession(PlaybackConfig config) {
        config.getClass();
        return SessionEventSink.DEFAULT_SESSION_SINK;
    }

    /** Releases a DRM session; a failed session holds nothing to release. */
    public final void release(LoadEventDispatcher eventDispatcher) {
    }

    @Override
    public final void configure(Bundle params) {
        this.codec.setParameters(params);
    }

    @Override
    public final void queueBuffer(int index, CryptoData data, long presentationTimeUs, int flags) {
        this.codec.queueSecureInputBuffer(index, 0, data.frameworkCryptoInfo, presentationTimeUs, flags);
    }

    @Override
    public final void queueSecureBuffer(int index, int size, long presentationTimeUs, int flags) {
        this.codec.queueInputBuffer(index, 0, size, presentationTimeUs, flags);
    }

    // Buffers go to the codec at once on the caller's thread: there is no worker to start or
    // stop, nothing waits to be flushed and no error is held back to rethrow.
    @Override
    public final void start() {
    }

    @Override
    public final void flush() {
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void shutdown() {
    }
}
