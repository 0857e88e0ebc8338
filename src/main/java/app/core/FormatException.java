// Thrown by an audio processor's configure when it can't take the input format.
package app.core;

public final class FormatException extends Exception {
    public final AudioFormat format;

    public FormatException(AudioFormat format) {
        super("Unhandled input format: " + format);
        this.format = format;
    }
}
