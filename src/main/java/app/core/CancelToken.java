/*
 * A cancellation flag shared between a request and the work done for it; once cancelled it stays so.
 */
package app.core;

public final class CancelToken {
    public volatile boolean cancelled;

    /** state 0 starts the token live; any other value starts it cancelled. */
    public CancelToken(int state) {
        this.cancelled = state != 0;
    }

    public final void cancel() {
        this.cancelled = true;
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }

    public final boolean getCanceled() {
        return this.cancelled;
    }
}
