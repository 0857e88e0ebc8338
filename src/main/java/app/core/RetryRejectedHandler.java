/*
 * Handles tasks a ThreadPoolExecutor rejects: after shutdown they are dropped, otherwise the
 * oldest queued task is discarded and the rejected one is queued at the tail.
 */
package app.core;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class RetryRejectedHandler implements RejectedExecutionHandler {
    @Override
    public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        if (executor.isShutdown()) {
            return;
        }

        // Drop the oldest queued task to make room for the rejected one
        executor.getQueue().poll();
        executor.getQueue().offer(r);
    }
}
