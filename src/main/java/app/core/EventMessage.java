// A pooled holder of one android.os.Message for a HandlerWrapper: filled, sent once, then returned to the pool.
package app.core;

import android.os.Message;

public final class EventMessage {
    public Message message;

    public final void sendToTarget() {
        Message m = this.message;
        m.getClass();
        m.sendToTarget();
        HandlerWrapper.recycle(this);
    }

    /** Returns the holder to the pool when its message was sent another way. */
    public final void recycle() {
        HandlerWrapper.recycle(this);
    }
}
