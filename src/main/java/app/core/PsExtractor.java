/*
 * The MPEG program stream extractor (through the platform's MediaExtractor): a file that starts with
 * a pack header (00 00 01 BA).
 */
package app.core;

public final class PsExtractor extends PlatformExtractor {
    public PsExtractor() {
        super("video/mp2p");
    }

    @Override
    public boolean matches(byte[] head, int length) {
        return length >= 4 && head[0] == 0 && head[1] == 0 && head[2] == 1 && (head[3] & 0xFF) == 0xBA;
    }
}
