// A callback whose pending request ended early, run on the main thread with the "no result" value of its kind.
package app.core;

public final class DelayedCallback implements Runnable {
    public final ResultCallback2 callback;
    /**
     * 4: the VPN went down during a ping, the callback gets latency -1 (like a failed ping_done);
     * 5: the VPN went down during a speed test, the handler gets a failed Result2;
     * 6-9: HubCache.refresh ended without a fetch (not activated, no token, fresh snapshot kept,
     * a fetch already running), the callback gets false: nothing visible changed.
     */
    public final byte kind;

    public DelayedCallback(ResultCallback2 callback, byte kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 4:
                this.callback.invoke(-1L);
                return;
            case 5:
                this.callback.invoke(new Result2(new Failure(new IllegalStateException("Не удалось измерить скорость"))));
                return;
            default:
                this.callback.invoke(Boolean.FALSE);
        }
    }
}
