/*
 * Loads channels through Config.loadChannelsOnce, merges in the hub state for the
 * repository's context and posts the merged state on the repository's main handler inside a
 * ChannelResultRunnable. Both modes do the same work and differ only in the mode byte handed to
 * that ChannelResultRunnable.
 */
package app.core;

import android.content.Context;
import android.os.Handler;

public final class DeferredPostRunnable implements Runnable {
    /**
     * 0 makes the posted ChannelResultRunnable run in mode 1; any other value makes it run in mode
     * 0.
     */
    public final byte mode;
    public final Config repository;
    public final Object key;
    public final Holder holder;
    public final boolean force;
    public final LauncherCallback callback;

    public DeferredPostRunnable(Config repository, Object key, Holder holder, boolean force, LauncherCallback callback, byte mode) {
        this.mode = mode;
        this.repository = repository;
        this.key = key;
        this.holder = holder;
        this.force = force;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                Config tvChannelRepository = this.repository;
                ReeloState state = Config.loadChannelsOnce(this.key, this.holder, this.force, tvChannelRepository);
                Handler mainHandler = HubCache.mainHandler;
                Context context = tvChannelRepository.context;
                // Fails with a NullPointerException when the repository has no context, before any
                // hub state is read.
                context.getClass();
                ReeloState updated = tvChannelRepository.mergeChannelData(state, HubCache.getSnapshot(context));
                tvChannelRepository.mainHandler.post(new ChannelResultRunnable(tvChannelRepository, this.callback, updated, (byte) 1));
                return;
            }
            default: {
                Config tvChannelRepository = this.repository;
                ReeloState state = Config.loadChannelsOnce(this.key, this.holder, this.force, tvChannelRepository);
                Handler mainHandler = HubCache.mainHandler;
                Context context = tvChannelRepository.context;
                context.getClass();
                ReeloState updated = tvChannelRepository.mergeChannelData(state, HubCache.getSnapshot(context));
                tvChannelRepository.mainHandler.post(new ChannelResultRunnable(tvChannelRepository, this.callback, updated, (byte) 0));
                return;
            }
        }
    }
}
