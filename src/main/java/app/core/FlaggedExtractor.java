/*
 * The Matroska/WebM extractor: a file that starts with the EBML header id.
 */
package app.core;

public final class FlaggedExtractor extends PlatformExtractor {
    public FlaggedExtractor(Object subtitleParserFactory, int flags) {
        super("video/x-matroska");
    }

    @Override
    public boolean matches(byte[] head, int length) {
        return length >= 4 && (head[0] & 0xFF) == 0x1A && (head[1] & 0xFF) == 0x45 && (head[2] & 0xFF) == 0xDF && (head[3] & 0xFF) == 0xA3;
    }
}
