/*
 * Holds the latest WatchNextSnapshot in a volatile field, so readers need no lock. requestUpdate
 * lets only one background task run at a time on the executor. applyUpdate filters the snapshot
 * under the lock and calls the listener after the lock is released.
 */
package app.core;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import app.core.EmptyList;

public final class StateUpdater {
    public final Executor executor;
    public final UiTaskDispatcher listener;
    public boolean pending;
    public boolean running;
    public volatile WatchNextSnapshot state = new WatchNextSnapshot(
            EmptyList.INSTANCE, java.util.Collections.emptyMap());

    public StateUpdater(ThreadPoolExecutor threadPoolExecutor, UiTaskDispatcher uiTaskDispatcher) {
        threadPoolExecutor.getClass();
        this.executor = threadPoolExecutor;
        this.listener = uiTaskDispatcher;
    }

    public final WatchNextSnapshot getState() {
        return this.state;
    }

    /**
     * While a task is running, a filtered request only sets pending and an unfiltered one is
     * dropped. Otherwise running is set before the task is queued.
     */
    public final void requestUpdate(boolean filtered, WatchNextTask task) {
        synchronized (this) {
            if (this.running) {
                if (filtered) {
                    this.pending = true;
                }
                return;
            }
            this.running = true;
        }
        executor.execute(new BackgroundTask2(this, task, (byte) 12));
    }

    public final boolean applyUpdate(ResultCallback2 cb) {
        synchronized (this) {
            if (running) {
                pending = true;
            }
            // The snapshot is replaced only when withoutRejected changes it. An unchanged result
            // returns false and does not call the listener.
            var filtered = this.state.withoutRejected(cb);
            if (filtered.equals(this.state)) {
                return false;
            }
            this.state = filtered;
        }
        // The listener is called outside the synchronized block.
        listener.execute();
        return true;
    }
}
