/*
 * The outcome of an ADB request: whether it succeeded, the message to show, and the port it used
 * (-1 when none).
 */
package app.core;

public final class Result {
    public final boolean success;
    public final String message;
    public final int port;

    public Result(boolean success, String message, int port) {
        this.success = success;
        this.message = message;
        this.port = port;
    }
}
