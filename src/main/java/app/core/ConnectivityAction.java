// Runs on the playback thread: holds the player's partial wake lock while staying awake is wanted and playback is on, else lets it go.
package app.core;

import android.content.Context;
import android.os.PowerManager;

public final class ConnectivityAction implements Runnable {
    public final DelayedStateNotifier notifier;
    public final boolean ready;
    public final boolean enabled;
    public final byte kind;

    public ConnectivityAction(DelayedStateNotifier notifier, boolean ready, boolean enabled, byte kind) {
        this.notifier = notifier;
        this.ready = ready;
        this.enabled = enabled;
        this.kind = kind;
    }

    /** The lock is made on first need, not reference counted, and kept in the holder's wakeLock. */
    public static void updateWakeLock(ContextWrapper2 holder, boolean ready, boolean enabled) {
        synchronized (holder) {
            PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) holder.wakeLock;
            if (ready && wakeLock == null) {
                PowerManager powerManager = (PowerManager) ((Context) holder.value).getSystemService(Context.POWER_SERVICE);
                if (powerManager == null) {
                    CloseableUtils.logWarning("WakeLockManager", "PowerManager is null, therefore not creating the WakeLock.");
                    return;
                }
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ExoPlayer:WakeLockManager");
                wakeLock.setReferenceCounted(false);
                holder.wakeLock = wakeLock;
            }
            if (wakeLock == null) {
                return;
            }
            if (ready && enabled) {
                wakeLock.acquire();
            } else {
                wakeLock.release();
            }
        }
    }

    @Override
    public final void run() {
        updateWakeLock(this.notifier.contextHolder, this.ready, this.enabled);
    }
}
