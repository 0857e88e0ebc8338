/*
 * Process-wide count of shared work in progress, guarded by lock: while it is above zero a
 * RetryBackoff keeps rescheduling instead of opening its deadline.
 */
package app.core;

public final class SharedState {
    public static final Object lock = new Object();
    public static int activeCount;

    private SharedState() {
    }
}
