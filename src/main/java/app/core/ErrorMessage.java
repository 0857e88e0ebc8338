/*
 * Status message carrying non-null text; a null argument throws NullPointerException in the
 * constructor.
 */
package app.core;

public final class ErrorMessage extends StatusMessage {
    public final String message;

    public ErrorMessage(String message) {
        super();
        message.getClass();
        this.message = message;
    }
}
