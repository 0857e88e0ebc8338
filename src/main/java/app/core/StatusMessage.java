/*
 * Base of the status messages a screen shows; ErrorMessage carries a failure text.
 */
package app.core;

public abstract class StatusMessage {
}
