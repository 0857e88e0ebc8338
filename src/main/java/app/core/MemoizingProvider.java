/*
 * Wraps a Provider so that its get runs at most once. The first caller stores the result and
 * replaces delegate with the UNSET sentinel; every later caller returns the stored value.
 */
package app.core;

public final class MemoizingProvider implements Provider {
    public static final ValueSupplier UNSET;
    public final Object lock = new Object();
    public volatile Provider delegate;
    public Object value;

    static {
        UNSET = new ValueSupplier((byte) 5);
    }

    public MemoizingProvider(Provider delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object get() {
        Provider current = this.delegate;
        // The volatile read lets callers skip the lock after the first call; the recheck inside
        // the lock stops two threads from both calling the delegate. value is written before
        // delegate becomes UNSET, so a thread that sees UNSET also sees the value.
        if (current != UNSET) {
            synchronized (this.lock) {
                if (this.delegate != UNSET) {
                    Object instance = this.value = this.delegate.get();
                    this.delegate = UNSET;
                    return instance;
                }
            }
        }
        return this.value;
    }

    @Override
    public final String toString() {
        // delegate is read only once, so the text reflects a single state even if another thread
        // finishes get meanwhile.
        Object current = this.delegate;
        return new StringBuilder("Suppliers.memoize(")
                .append(current == UNSET ? "<supplier that returned " + this.value + ">" : current)
                .append(")").toString();
    }
}
