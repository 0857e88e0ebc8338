/*
 * Thread-safe lazy value. The first getValue call runs the initializer under a lock and caches the
 * result. Later calls read the volatile field without locking.
 */
package app.core;

import java.io.Serializable;

public final class SynchronizedLazy implements LazyValue, Serializable {

    public ValueProvider initializer;
    /**
     * Volatile so the unlocked fast-path read sees a value fully published by the thread that ran
     * the initializer.
     */
    public volatile Object value;
    public final Object lock;

    public SynchronizedLazy(ValueProvider initializer) {
        this.initializer = initializer;
        this.value = DialogFactory.UNINITIALIZED;
        this.lock = this;
    }

    public final boolean isInitialized() {
        return value != DialogFactory.UNINITIALIZED;
    }

    @Override
    public final Object getValue() {
        Object v1 = this.value;
        if (v1 != DialogFactory.UNINITIALIZED) {
            return v1;
        }
        synchronized (lock) {
            // Re-read under the lock, since another thread may have initialized while this one
            // waited; this keeps the initializer to one successful run.
            v1 = this.value;
            if (v1 == DialogFactory.UNINITIALIZED) {
                ValueProvider initializer2 = this.initializer;
                if (initializer2 != null) {
                    v1 = initializer2.invoke();
                    this.value = v1;
                    // Dropping the initializer frees it. If invoke throws, value stays
                    // UNINITIALIZED and a later call tries again.
                    this.initializer = null;
                } else {
                    throw new NullPointerException();
                }
            }
        }
        return v1;
    }

    @Override
    public final String toString() {
        // Checking isInitialized first means toString never triggers initialization.
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
