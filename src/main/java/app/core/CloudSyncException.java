// A cloud backup request that failed for a reason shown to the user as the message.
package app.core;

public final class CloudSyncException extends Exception {
    public CloudSyncException(String message) {
        super(message);
    }
}
