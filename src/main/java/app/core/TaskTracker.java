/*
 * Tracks pending tasks in a set that keeps insertion order, plus one current FutureTask and an
 * AtomicReference for handing a task over between threads. The constructor sets enabled from bit 2
 * of flags.
 */
package app.core;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

public final class TaskTracker {
    public final Set pendingTasks;
    public boolean enabled;
    public FutureTask pendingTask;
    public final AtomicReference cancelRef;

    public TaskTracker(final int flags) {
        this.pendingTasks = new LinkedHashSet();
        this.cancelRef = new AtomicReference(null);
        // Enabled unless bit 2 is set
        this.enabled = (flags & 2) == 0;
        this.pendingTask = null;
    }


}
