/*
 * Hands a loaded channel state to the Reelo page's callback on the main thread, unless the
 * repository was shut down meanwhile. kind tells which load path produced it (0 after a hub
 * refresh, 1 the direct load); both deliver the same way.
 */
package app.core;

public final class ChannelResultRunnable implements Runnable {
    public final Config repository;
    public final LauncherCallback callback;
    public final ReeloState state;
    public final byte kind;

    public ChannelResultRunnable(Config repository, LauncherCallback callback, ReeloState state, byte kind) {
        this.repository = repository;
        this.callback = callback;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (!this.repository.shutdown) {
            this.callback.invoke(this.state);
        }
    }
}
