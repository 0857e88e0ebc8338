/* Runs a batch of deferred loaders together: kind 1 holds the icon loaders of one row of the all-apps grid. */
package app.core;

import java.util.List;

public final class BatchTask implements ValueProvider {
    public final List tasks;
    public final byte kind;

    public BatchTask(List tasks, byte kind) {
        this.tasks = tasks;
        this.kind = kind;
    }

    @Override
    public final Object getValue() {
        for (Object task : this.tasks) {
            ((ValueProvider) task).getValue();
        }
        return Unit.INSTANCE;
    }
}
