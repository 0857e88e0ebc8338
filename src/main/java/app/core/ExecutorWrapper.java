/*
 * Runs every submitted task on the wrapped executor service unchanged and keeps the given
 * ExtractorFactory in a public field.
 */
package app.core;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class ExecutorWrapper implements Executor {
    public final Executor delegate;
    public final ExtractorFactory monitor;

    public ExecutorWrapper(ExecutorService executorService, ExtractorFactory extractorFactory) {
        this.delegate = executorService;
        this.monitor = extractorFactory;
    }

    /**
     * Adds no queueing, checks or exception handling of its own.
     */
    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        this.delegate.execute(runnable);
    }
}
