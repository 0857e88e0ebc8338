/*
 * Refreshes a TransitionHost2 and reposts itself on its handler while the host stays visible and
 * not stopped.
 */
package app.core;

import android.content.ContextWrapper;

public final class ClockTicker implements Runnable {
    public final ContextWrapper context;
    public final TransitionHost2 host;

    public ClockTicker(TransitionHost2 host, ContextWrapper ctx) {
        this.host = host;
        this.context = ctx;
    }

    @Override // java.lang.Runnable
    public final void run() {
        long delay;
        TransitionHost2 transitionHost2 = this.host;
        if (transitionHost2.visible) {
            if (transitionHost2.stopped) {
                return;
            }
            transitionHost2.refreshContent();
            // Repeats every second when the clockSec preference is on, else every 5 seconds; once
            // hidden or stopped it stops rescheduling and must be posted again.
            delay = Prefs.getBoolean(this.context, "clockSec", false) ? 1000L : 5000L;
            transitionHost2.handler.postDelayed(this, delay);
        }
    }
}
