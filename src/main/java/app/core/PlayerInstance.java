/*
 * The player's playback side: the playback thread and its handler, to which the application side
 * posts its requests as messages (14 delivers a PlayerMessage, 2 wakes the thread up to do work,
 * 10 re-selects tracks, 33 reports an audio focus change). It hands frame-render callbacks on to
 * the frame listener and shares the analytics dispatcher with the application side.
 */
package app.core;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public final class PlayerInstance implements Handler.Callback, FormatListener {
    public final HandlerThread playbackThread;
    public final HandlerWrapper handler;
    public final Dispatcher dispatcher;
    public boolean released;
    /** Wake the thread up on every request, not only when a listener or request needs it. */
    public boolean alwaysWakeUp;
    public boolean listenerActive;
    public boolean wakeUpRequested;
    public Object wakeUpListener;
    /** Gets each frame's metadata just before it is rendered. */
    public FormatListener frameListener;

    public PlayerInstance(Dispatcher dispatcher, Clock clock) {
        this.dispatcher = dispatcher;
        this.playbackThread = new HandlerThread("ExoPlayer:Playback", -16);
        this.playbackThread.start();
        this.handler = clock.createHandler(this.playbackThread.getLooper(), this);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 14:
                sendMessage((PlayerMessage) msg.obj);
                return true;
            default:
                return false;
        }
    }

    /**
     * Delivers the message on its own looper: here when that is the playback thread, else posted
     * there (a stopped looper drops it and wakes the waiters).
     */
    public final void sendMessage(PlayerMessage message) {
        Looper looper = message.looper;
        if (looper == this.playbackThread.getLooper()) {
            try {
                message.target.handleMessage(message.type, message.payload);
            } catch (Message2 e) {
                CloseableUtils.logError("ExoPlayerImplInternal", "Unexpected error delivering message.", e);
            } finally {
                message.markAsProcessed(true);
            }
            return;
        }
        if (!looper.getThread().isAlive()) {
            CloseableUtils.logWarning("TAG", "Trying to send message on a dead thread.");
            message.markAsProcessed(false);
            return;
        }
        new Handler(looper).post(new SessionCloseTask(message, (byte) 17));
    }

    /** Ends the playback thread once the messages already sent to it are handled. */
    public final synchronized void release() {
        if (this.released) {
            return;
        }
        this.released = true;
        this.playbackThread.quitSafely();
    }

    @Override
    public final void onFrameAboutToRender(long presentationTimeUs, long releaseTimeNs, Format format, MediaFormat mediaFormat) {
        FormatListener listener = this.frameListener;
        if (listener != null) {
            listener.onFrameAboutToRender(presentationTimeUs, releaseTimeNs, format, mediaFormat);
        }
    }
}
