/*
 * Immutable snapshot of the TV inputs with the elapsedRealtime at which they were read; the
 * no-argument constructor gives time 0 and a null list.
 */
package app.core;

import java.util.List;

public final class InputSnapshot {
    public final List inputs;
    public final long takenAtMs;

    public InputSnapshot() {
        this(0L, null);
    }

    public final long getTakenAtMs() {
        return this.takenAtMs;
    }

    public final List getInputs() {
        return this.inputs;
    }

    public InputSnapshot(long j, List list) {
        this.inputs = list;
        this.takenAtMs = j;
    }
}
