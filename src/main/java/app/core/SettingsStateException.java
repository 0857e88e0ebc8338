/*
 * An IllegalStateException subclass that carries only a message string.
 */
package app.core;

public final class SettingsStateException extends IllegalStateException {
    public SettingsStateException(String message) {
        super(message);
    }
}
