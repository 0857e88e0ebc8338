// Holds the callback that a connection watcher leaves to be run on the main thread (DispatchTask4 code 5).
package app.core;

public final class ConnectionTracker {
    public static volatile ValueProvider state;

    private ConnectionTracker() {
    }
}
