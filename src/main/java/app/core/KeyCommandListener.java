/*
 * Reacts to every state change by sending two fixed calls to the host's handler.
 */
package app.core;

import app.core.ir0;
import app.core.u20;

public final class KeyCommandListener implements StateListener {
    public final u20 host;

    public KeyCommandListener(u20 source) {
        this.host = source;
    }

    @Override
    public final void onStateChanged(View2 view, Timeline timeline) {
        // The view and timeline arguments are ignored; f(2) always runs before g(22).
        ir0 handler = this.host.f.handler;
        handler.f(2);
        handler.g(22);
    }
}
