/*
 * Adapts either an Android Handler (kind 0) or a HandlerWrapper (any other kind) to the Executor
 * interface by posting each runnable to the wrapped target.
 */
package app.core;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class HandlerExecutor implements Executor {
    public final byte kind;

    /**
     * target must match kind, because execute casts it without checking.
     */
    public HandlerExecutor(Object obj, byte kind) {
        this.kind = kind;
        this.target = obj;
    }

    public final Object target;

    @Override
    public final void execute(Runnable runnable) {
        byte b = this.kind;
        Object obj = this.target;
        switch (b) {
            case 0:
                ((Handler) obj).post(runnable);
                return;
            default:
                ((HandlerWrapper) obj).post(runnable);
                return;
        }
    }
}
