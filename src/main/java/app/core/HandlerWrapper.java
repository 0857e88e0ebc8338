// The engine's handle on a thread's Handler: posts, delays and removes runnables and messages there.
package app.core;

import android.os.Handler;

import java.util.ArrayList;

public class HandlerWrapper {
    /** Spare EventMessages, shared by all wrappers; at most 50 are kept. */
    public static final ArrayList<EventMessage> messagePool = new ArrayList<>(50);

    public final Handler handler;

    public HandlerWrapper(Handler handler) {
        this.handler = handler;
    }

    /**
     * Takes the most recently recycled EventMessage, or makes a new one when the pool is empty;
     * the pool is locked because it is static and shared by wrappers on any thread.
     */
    public static EventMessage obtainSystemMessage() {
        synchronized (messagePool) {
            return messagePool.isEmpty() ? new EventMessage() : messagePool.remove(messagePool.size() - 1);
        }
    }

    /**
     * Clears the wrapped Message before pooling so the pool keeps no reference to it; once 50 are
     * pooled, further ones are simply dropped.
     */
    public static void recycle(EventMessage message) {
        message.message = null;
        synchronized (messagePool) {
            if (messagePool.size() < 50) {
                messagePool.add(message);
            }
        }
    }

    /**
     * Pairs a pooled EventMessage with a Message from this wrapper's own handler, so sending it
     * delivers to that handler's thread.
     */
    public final EventMessage obtainMessage(int what, Object obj) {
        EventMessage message = obtainSystemMessage();
        message.message = this.handler.obtainMessage(what, obj);
        return message;
    }

    public final boolean sendEmptyMessage(int what) {
        return this.handler.sendEmptyMessage(what);
    }

    public final boolean post(Runnable runnable) {
        return this.handler.post(runnable);
    }

    public final void removeMessages(int what) {
        this.handler.removeMessages(what);
    }
}
