/*
 * Callback that passes its stored window index and reason, in that order, to onWindowChanged on
 * each WindowChangeListener given to invoke. Any other argument type throws ClassCastException.
 */
package app.core;

import app.core.WindowChangeListener;
import app.core.ListenerEvent;

public final class IntPairConsumer implements ListenerEvent {
    public final int $windowIndex;
    public final int $reason;

    public IntPairConsumer(int windowIndex, int reason) {
        this.$windowIndex = windowIndex;
        this.$reason = reason;
    }

    @Override // ListenerEvent
    public final void invoke(Object obj) {
        int i = this.$reason;
        ((WindowChangeListener) obj).onWindowChanged(this.$windowIndex, i);
    }
}
