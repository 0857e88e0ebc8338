/*
 * Four connection states: off, connecting, connected and error (of the VPN tunnel, among others).
 */
package app.core;

public enum ConnectionState {
    OFF,
    CONNECTING,
    CONNECTED,
    ERROR;

    ConnectionState() {}

    /** The tunnel is up. */
    public final boolean isActive() {
        return this == CONNECTED;
    }

    /** The tunnel is being set up. */
    public final boolean isStarting() {
        return this == CONNECTING;
    }
}
