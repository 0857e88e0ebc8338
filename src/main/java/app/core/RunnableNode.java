// A listener of a ListBase2: the task, the executor it runs on, and the next node of the stack.
package app.core;

import java.util.concurrent.Executor;

public final class RunnableNode {
    public final Runnable task;
    public final Executor executor;
    public RunnableNode next;

    public RunnableNode(Runnable task, Executor executor) {
        this.task = task;
        this.executor = executor;
    }
}
