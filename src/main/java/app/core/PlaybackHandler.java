/*
 * The listeners of one player component, bound to the thread of its looper. sendEvent queues an
 * event for every listener and delivers the queue at once when no delivery is already running on
 * this thread (an event sent from inside a listener waits its turn, so all listeners see the
 * events in the same order). After a batch, each listener that got events is handed to the
 * ReleaseHandler with the set of event flags it received. release drops every listener.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PlaybackHandler {
    public final Thread thread;
    public final HandlerWrapper handler;
    public final ReleaseHandler onBatchEnd;
    /** Of Entry. */
    public final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
    /** Runnables that deliver one event to every listener, in the order sent. */
    public final ArrayDeque pending = new ArrayDeque();
    public final ArrayDeque delivering = new ArrayDeque();
    public final Object lock = new Object();
    public boolean released;
    /** The seek map a loading period was handed last. */
    public Timed seekMap;

    public PlaybackHandler(Looper looper, ReleaseHandler onBatchEnd) {
        this.thread = looper.getThread();
        this.handler = new HandlerWrapper(new Handler(looper));
        this.onBatchEnd = onBatchEnd;
    }

    /** One listener and the flags of the events it got since its last batch end. */
    public static final class Entry {
        public final Object listener;
        public SparseBooleanArray flags = new SparseBooleanArray();
        public boolean released;

        public Entry(Object listener) {
            this.listener = listener;
        }

        public final void deliver(int flag, Callback event) {
            if (this.released) {
                return;
            }
            if (flag != -1) {
                this.flags.append(flag, true);
            }
            event.onResult(this.listener);
        }

        public final void finishBatch(ReleaseHandler onBatchEnd) {
            if (this.released || this.flags.size() == 0) {
                return;
            }
            SparseFlags done = new SparseFlags(this.flags);
            this.flags = new SparseBooleanArray();
            if (onBatchEnd != null) {
                onBatchEnd.releaseDecoder(this.listener, done);
            }
        }

        @Override
        public final boolean equals(Object other) {
            return this == other || (other instanceof Entry && this.listener.equals(((Entry) other).listener));
        }

        @Override
        public final int hashCode() {
            return this.listener.hashCode();
        }
    }

    public final void add(Object listener) {
        listener.getClass();
        synchronized (this.lock) {
            if (this.released) {
                return;
            }
            this.listeners.add(new Entry(listener));
        }
    }

    public final void remove(Object listener) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            if (entry.listener.equals(listener)) {
                entry.released = true;
                this.listeners.remove(entry);
            }
        }
    }

    /** Queues the event for every listener there is now; flush delivers it. */
    public final void queueEvent(final int flag, final Callback event) {
        final Object[] snapshot = this.listeners.toArray();
        this.delivering.add(new Runnable() {
            @Override
            public void run() {
                for (Object entry : snapshot) {
                    ((Entry) entry).deliver(flag, event);
                }
            }
        });
    }

    public final void flush() {
        if (this.delivering.isEmpty()) {
            return;
        }
        boolean idle = this.pending.isEmpty();
        this.pending.addAll(this.delivering);
        this.delivering.clear();
        if (!idle) {
            // A delivery further up this thread's stack takes the new events when it gets to them.
            return;
        }
        while (!this.pending.isEmpty()) {
            ((Runnable) this.pending.peekFirst()).run();
            this.pending.removeFirst();
        }
        for (Object entry : this.listeners) {
            ((Entry) entry).finishBatch(this.onBatchEnd);
        }
    }

    public final void sendEvent(int flag, Callback event) {
        queueEvent(flag, event);
        flush();
    }

    public final void release() {
        synchronized (this.lock) {
            this.released = true;
        }
        for (Object entry : this.listeners) {
            ((Entry) entry).released = true;
        }
        this.listeners.clear();
    }

    /** Keeps the seek map a loading period was handed. */
    public final void handlePlayback(Timed seekMap) {
        this.seekMap = seekMap;
    }
}
