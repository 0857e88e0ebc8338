/*
 * Runnable that hands one VpnSnapshot to every listener registered in SyncScheduler.stateListeners,
 * and every type value runs the same delivery loop. A Throwable from a listener is caught and
 * dropped, so one failing listener cannot stop the rest. Iterating the CopyOnWriteArraySet walks a
 * snapshot, so listeners added or removed during delivery do not affect this pass.
 */
package app.core;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerNotifier implements Runnable 
{
    /**
     * Chooses the switch branch taken in run.
     */
    public final byte type;
    public final VpnSnapshot event;

    public ListenerNotifier(VpnSnapshot event2, byte b) {
        this.type = b;
        this.event = event2;
    }

    @Override
    public final void run() {
        byte b = this.type;
        VpnSnapshot state2 = this.event;
        switch (b) {
            case 0:
                
                for (ResultCallback2 listener2 : (CopyOnWriteArraySet<ResultCallback2>) SyncScheduler.stateListeners) {
                    try {
                        listener2.onResult(state2);
                    } catch (Throwable unused) {
                    }
                }
                return;
            case 1:
                
                for (ResultCallback2 listener22 : (CopyOnWriteArraySet<ResultCallback2>) SyncScheduler.stateListeners) {
                    try {
                        listener22.onResult(state2);
                    } catch (Throwable unused2) {
                    }
                }
                return;
            default:
                
                for (ResultCallback2 listener24 : (CopyOnWriteArraySet<ResultCallback2>) SyncScheduler.stateListeners) {
                    try {
                        listener24.onResult(state2);
                    } catch (Throwable unused4) {
                    }
                }
                return;
        }
    }
}
