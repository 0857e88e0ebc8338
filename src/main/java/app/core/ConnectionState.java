/*
 * Four connection states: off, connecting, connected and error.
 */
package app.core;

public enum ConnectionState {
    OFF,
    CONNECTING,
    CONNECTED,
    ERROR;

    ConnectionState() {}
}
