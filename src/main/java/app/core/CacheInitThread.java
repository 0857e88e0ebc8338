/*
 * Loads a cache's index on its own named thread. Waiting on the condition variable tells the
 * caller that this thread now holds the cache's monitor, so other code synchronized on the same
 * cache blocks until loadIndex has finished.
 */
package app.core;

import android.os.ConditionVariable;

import java.util.Objects;

/**
 * A {@link Thread} that loads a {@link MediaCache}'s index while holding the cache's lock.
 * The {@link ConditionVariable} passed to the constructor is opened as soon as the lock is taken.
 */
public final class CacheInitThread extends Thread {
    public final MediaCache cache;
    public final ConditionVariable initialized;

    public CacheInitThread(MediaCache cache, ConditionVariable initialized) {
        super("ExoPlayer:SimpleCacheInit");
        this.cache = cache;
        this.initialized = initialized;
    }

    @Override
    public final void run() {
        synchronized (cache) {
            // Opened before loading, so a waiter is released as soon as the lock is held, not when
            // the index is ready.
            initialized.open();

            cache.loadIndex();
            // The cache must have an evictor once it is initialized
            Objects.requireNonNull(cache.evictor);
        }
    }
}
