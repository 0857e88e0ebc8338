/*
 * The second path of Config.loadChannels: once the hub state is refreshed, the channel state is
 * computed (only once, shared with the first path through lock and holder), merged with the fresh
 * hub state and delivered, on the repository's network executor.
 */
package app.core;

public final class ChannelLoadCallback implements RefreshListener {
    public final Config repository;
    public final Object lock;
    public final Holder holder;
    public final boolean hasPermission;
    public final LauncherCallback callback;

    public ChannelLoadCallback(Config repository, Object lock, Holder holder, boolean hasPermission, LauncherCallback callback) {
        this.repository = repository;
        this.lock = lock;
        this.holder = holder;
        this.hasPermission = hasPermission;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object refreshed) {
        this.repository.networkExecutor.execute(
                new DeferredPostRunnable(this.repository, this.lock, this.holder, this.hasPermission, this.callback, (byte) 1));
        return Unit.INSTANCE;
    }
}
