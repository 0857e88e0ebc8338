/*
 * The Ogg extractor: a stream of pages, the first starting with the capture pattern OggS.
 */
package app.core;

public final class AltFormatExtractor extends PlatformExtractor {
    public AltFormatExtractor() {
        super("audio/ogg");
    }

    @Override
    public boolean matches(byte[] head, int length) {
        return startsWith(head, length, 0, "OggS");
    }
}
