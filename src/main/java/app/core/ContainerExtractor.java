/*
 * The MP4 (ISO base media) extractor: a file that starts with a box of type ftyp.
 */
package app.core;

public final class ContainerExtractor extends PlatformExtractor {
    public ContainerExtractor(Object subtitleParserFactory, int flags) {
        super("video/mp4");
    }

    @Override
    public boolean matches(byte[] head, int length) {
        return startsWith(head, length, 4, "ftyp");
    }
}
