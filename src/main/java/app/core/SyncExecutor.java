/*
 * Executor whose mode decides dispatch: mode 0 discards every runnable, and any other mode runs it
 * at once on the calling thread.
 */
package app.core;

import java.util.concurrent.Executor;

public final class SyncExecutor implements Executor {
    public final byte mode;

    public SyncExecutor(byte mode) {
        this.mode = mode;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (mode) {
            case 0:
                break;
            default:
                runnable.run();
                break;
        }
    }

    private final void postRunnable(Runnable runnable) {}
}
