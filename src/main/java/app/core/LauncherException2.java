/*
 * Abstract checked exception base for subclasses, with message, message-and-cause and cause-only
 * constructors.
 */
package app.core;

public abstract class LauncherException2 extends Exception {
    public LauncherException2(String message) {
        super(message);
    }

    public LauncherException2(String message, Throwable cause) {
        super(message, cause);
    }

    public LauncherException2(Throwable cause) {
        super(cause);
    }
}
