/*
 * Refreshes a ScreensaverView and reposts itself on its handler while the host stays visible and
 * not stopped.
 */
package app.core;

import android.content.ContextWrapper;

public final class ClockTicker implements Runnable {
    public final ContextWrapper context;
    public final ScreensaverView host;

    public ClockTicker(ScreensaverView host, ContextWrapper ctx) {
        this.host = host;
        this.context = ctx;
    }

    @Override // java.lang.Runnable
    public final void run() {
        long delay;
        ScreensaverView transitionHost2 = this.host;
        if (transitionHost2.started) {
            if (transitionHost2.isDestroying) {
                return;
            }
            transitionHost2.updateInfo();
            // Repeats every second when the clockSec preference is on, else every 5 seconds; once
            // hidden or stopped it stops rescheduling and must be posted again.
            delay = Prefs.getBoolean(this.context, "clockSec", false) ? 1000L : 5000L;
            transitionHost2.handler.postDelayed(this, delay);
        }
    }
}
