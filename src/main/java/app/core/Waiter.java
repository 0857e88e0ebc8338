// A thread parked on a ListBase2 until it completes; the waiters form a stack through next.
package app.core;

public final class Waiter {
    public volatile Thread thread;
    public volatile Waiter next;

    public Waiter(Thread thread) {
        this.thread = thread;
    }
}
