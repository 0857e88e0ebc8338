/*
 * Wraps a ValueProvider as a one-argument result callback. Kinds 0 and 1 call the provider right
 * away and return Unit. Every other kind returns an unstarted FutureTask whose call runs the
 * provider, so the caller decides when and where it runs.
 */
package app.core;

import java.util.concurrent.FutureTask;

import ru.brivotra.launcher.MainActivity;

public final class AsyncTaskRunner implements ResultCallback2 {
    public final byte kind;
    public final ValueProvider provider;

    public AsyncTaskRunner(ValueProvider adapter, byte b) {
        this.kind = b;
        this.provider = adapter;
    }


    @Override
    public final Object invoke(Object p) {
        byte kind = this.kind;
        Unit unit = Unit.INSTANCE;
        ValueProvider adapter = this.provider;
        String pkg = (String) p;
        switch (kind) {
        case 0:
            Pair2[] pairs = MainActivity.pairs;
            // Each branch casts the argument to String and calls getClass() on it, so a null
            // argument throws NullPointerException before the provider is touched.
            pkg.getClass();
            adapter.get();
            return unit;
        case 1:
            pkg.getClass();
            adapter.get();
            return unit;
        default:
            pkg.getClass();
            return new FutureTask<>(() -> adapter.get());
        }
    }
}
