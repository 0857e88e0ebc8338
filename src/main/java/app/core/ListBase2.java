// The state a completable value shares with its helpers: the result (or null while pending), the stack of listeners and the stack of waiting threads.
package app.core;

public abstract class ListBase2 {
    /** Whether a cancellation records where it came from (a system property, off by default). */
    public static final boolean generateCauses = Boolean.getBoolean("guava.concurrent.generate_cancellation_cause");

    public volatile Object value;
    public volatile RunnableNode listeners;
    public volatile Waiter waiters;
}
