// Runs on the playback thread: updates the wake lock, then clears the flag so the main thread's one-second fallback release does nothing.
package app.core;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DispatchAction implements Runnable {
    public final DelayedStateNotifier notifier;
    public final AtomicBoolean pendingFallback;
    public final boolean ready;
    public final boolean enabled;

    public DispatchAction(DelayedStateNotifier notifier, AtomicBoolean pendingFallback, boolean ready, boolean enabled) {
        this.notifier = notifier;
        this.pendingFallback = pendingFallback;
        this.ready = ready;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        ConnectivityAction.updateWakeLock(this.notifier.contextHolder, this.ready, this.enabled);
        this.pendingFallback.set(false);
    }
}
