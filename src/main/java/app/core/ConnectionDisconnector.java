/*
 * Runnable that disconnects one HTTP connection and ignores anything the disconnect throws, so
 * running it never propagates an error. Every value of kind leads to a branch that performs the
 * same disconnect.
 */
package app.core;

import java.net.HttpURLConnection;

public final class ConnectionDisconnector implements Runnable {
    public final byte kind;
    public final HttpURLConnection connection;

    public ConnectionDisconnector(final Object configurator, final HttpURLConnection connection, byte kind) {
        this.kind = kind;
        this.connection = connection;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                try {
                    connection.disconnect();
                } catch (final Throwable t) {
                }
                break;
            case 1:
                try {
                    connection.disconnect();
                } catch (final Throwable t) {
                }
                break;
            default:
                try {
                    connection.disconnect();
                } catch (final Throwable t) {
                }
                break;
        }
    }
}
