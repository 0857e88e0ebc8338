/*
 * Value type for an error message: equality, hash and text form all come from the message alone,
 * so the message must not be null.
 */
package app.core;

public final class ErrorResult extends CloseableUtils {
    public final String message;

    public ErrorResult(String message) {
        this.message = message;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof ErrorResult) && this.message.equals(((ErrorResult) obj).message);
        }
        return true;
    }

    public final int hashCode() {
        return this.message.hashCode();
    }

    public final String toString() {
        return TextFormat.concat("Error(message=", this.message, ")");
    }
}
