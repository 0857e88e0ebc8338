/*
 * The MP4 (ISO base media) extractor: a file that starts with a box of type ftyp (not of an image brand).
 */
package app.core;

public final class ContainerExtractor extends PlatformExtractor {
    public ContainerExtractor(Object subtitleParserFactory, int flags) {
        super("video/mp4");
    }

    @Override
    public boolean matches(byte[] head, int length) {
        // HEIF and AVIF images start with an ftyp box too: their brands are left to the image
        // extractors that come after this one in ExtractorFactory2's order.
        return startsWith(head, length, 4, "ftyp") && !startsWith(head, length, 8, "heic") && !startsWith(head, length, 8, "heix")
                && !startsWith(head, length, 8, "mif1") && !startsWith(head, length, 8, "avif");
    }
}
