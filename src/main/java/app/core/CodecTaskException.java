// Thrown by a codec task that a CodecAdapter runs for its caller.
package app.core;

public final class CodecTaskException extends Exception {
}
