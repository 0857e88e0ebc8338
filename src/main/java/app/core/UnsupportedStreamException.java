// Thrown when none of the extractors tried recognises the stream; sniffFailures lists what the
// extractors that failed to sniff it reported.
package app.core;

public final class UnsupportedStreamException extends ParserException {
    public final ImmutableArrayList sniffFailures;

    public UnsupportedStreamException(String message, ImmutableArrayList sniffFailures) {
        super(message, null, false);
        this.sniffFailures = sniffFailures;
    }
}
