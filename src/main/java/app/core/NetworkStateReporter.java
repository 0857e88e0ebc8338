/*
 * Keeps the current network type for the players' bandwidth estimates and tells its listeners when
 * it changes. The type comes from the connectivity broadcast (ActivationPostTask kinds 5 and 6):
 * 0 unknown, 1 offline, 2 Wi-Fi, 3 2G, 4 3G, 5 4G, 6 other cellular, 7 Ethernet, 8 other, 9 5G.
 */
package app.core;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public final class NetworkStateReporter {
    public final Executor executor;
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public volatile int networkType;

    public NetworkStateReporter(Context context) {
        this.executor = ShoreExecutors.ioExecutor;
        this.executor.execute(new ActivationPostTask(this, context.getApplicationContext(), (byte) 5));
    }

    public final void report(int type) {
        if (this.networkType == type) {
            return;
        }
        this.networkType = type;
        for (Object listener : this.listeners) {
            ((ResultCallback2) listener).invoke(type);
        }
    }
}
