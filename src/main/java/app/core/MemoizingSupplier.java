/*
 * Provider wrapper that calls its delegate at most once and then returns the stored value, using
 * double-checked locking on a private lock. value is written before the volatile initialized flag,
 * so a thread that sees the flag as true also sees the value without locking. Only the delegate is
 * serialized, because lock, flag and value are transient.
 */
package app.core;

import java.io.Serializable;

public final class MemoizingSupplier implements Provider, Serializable {
    public final Provider delegate;
    public final transient Object lock = new Object();
    public transient volatile boolean initialized;
    public transient Object value;

    public MemoizingSupplier(Provider supplier) {
        this.delegate = supplier;
    }

    @Override
    public final Object get() {
        // Once initialized, the fast path takes no lock. The second check inside the lock stops
        // two threads from both calling the delegate.
        if (!this.initialized) {
            Object object = this.lock;
            synchronized (object) {
                if (!this.initialized) {
                    // A null result is memoized too, because the flag, not the value, marks
                    // completion.
                    object = this.delegate.get();
                    this.value = object;
                    this.initialized = true;
                    return object;
                }
            }
        }
        return this.value;
    }

    @Override
    public final String toString() {
        Object obj;
        StringBuilder stringBuilder = new StringBuilder("Suppliers.memoize(");
        // Shows the stored value once it has been computed, otherwise the delegate. For example:
        // Suppliers.memoize(<supplier that returned 42>).
        if (this.initialized) {
            String valueOf = String.valueOf(this.value);
            StringBuilder stringBuilder2 = new StringBuilder("<supplier that returned ");
            stringBuilder2.append(valueOf);
            stringBuilder2.append(">");
            obj = stringBuilder2.toString();
        } else {
            obj = this.delegate;
        }
        stringBuilder.append(obj);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
