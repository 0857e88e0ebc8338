/*
 * The FLAC extractor: a stream that starts with the fLaC marker.
 */
package app.core;

public final class SingleFormatExtractor extends PlatformExtractor {
    public SingleFormatExtractor() {
        super("audio/flac");
    }

    @Override
    public boolean matches(byte[] head, int length) {
        return startsWith(head, length, 0, "fLaC");
    }
}
