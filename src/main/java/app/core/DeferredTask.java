/*
 * Runs one deferred step chosen by kind: 0 removes a Watch Next program (by its id) from the TV
 * provider after the user dismissed it; 2 hands a measured VPN latency to the waiting callback.
 */
package app.core;

import android.content.Context;
import android.media.tv.TvContract;

public final class DeferredTask implements Runnable {
    public final Object target;
    public final long value;
    public final byte kind;

    public DeferredTask(Object target, long value, byte kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Context context = (Context) this.target;
                // The provider may refuse a program of another app; the dismissal stays recorded either way.
                try {
                    context.getContentResolver().delete(TvContract.buildWatchNextProgramUri(this.value), null, null);
                } catch (Throwable ignored) {
                }
                return;
            }
            default:
                ((ResultCallback2) this.target).invoke(this.value);
        }
    }
}
