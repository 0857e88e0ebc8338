/*
 * Counts down outstanding parts of a piece of work under a lock; when the count reaches zero the
 * completion runs once. Counting below zero is recorded as an error instead.
 */
package app.core;

public final class CountdownState {
    public final Object lock = new Object();
    public final Runnable onFinish;
    public long remaining;
    public boolean released;
    public Exception error;

    public CountdownState(long remaining, Runnable onFinish) {
        this.remaining = remaining;
        this.onFinish = onFinish;
    }

    public final void finish() {
        synchronized (this.lock) {
            this.released = true;
        }
        this.onFinish.run();
    }
}
