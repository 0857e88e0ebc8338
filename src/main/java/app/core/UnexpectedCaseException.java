// Thrown where a value falls outside every case a switch knows (an item of a type no branch handles).
package app.core;

public final class UnexpectedCaseException extends RuntimeException {
    public UnexpectedCaseException(int unused) {
        super("No branch matches this value");
    }
}
