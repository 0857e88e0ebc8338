/*
 * Forwards frame updates and scale changes by posting tasks on a Handler. With no handler, every
 * post is silently dropped.
 */
package app.core;

import android.os.Handler;

import java.util.Objects;

public final class CallbackPoster {

    public final Handler handler;
    public final Controller listener;

    /**
     * Variant 1 drops the handler when there is no listener and requires one otherwise.
     */
    public CallbackPoster(Handler handler, Controller listener, byte variant) {
        switch (variant) {
            case 1:
                if (listener != null) {
                    Objects.requireNonNull(handler);
                } else {
                    handler = null;
                }
                this.handler = handler;
                this.listener = listener;
                return;
            // Other variants store both arguments as given, including nulls.
            default:
                this.handler = handler;
                this.listener = listener;
                return;
        }
    }

    public void postUpdate(final Frame frame) {
        synchronized(frame) {

        }

        Handler handler = this.handler;
        if (handler != null) {
            // The task runs later on the handler's thread and carries this poster and the frame.
            handler.post(new DispatchTask6(this, frame, (byte) 7));
        }
    }

    public void postChange(final Scale scale) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new BackgroundTask2(this, scale, (byte) 6));
        }
    }
}
