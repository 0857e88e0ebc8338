/*
 * The AC-3 / E-AC-3 elementary stream extractor (through the platform's MediaExtractor): a file that
 * starts with the sync word 0x0B77.
 */
package app.core;

public final class Ac3Extractor extends PlatformExtractor {
    public Ac3Extractor() {
        super("audio/ac3");
    }

    @Override
    public boolean matches(byte[] head, int length) {
        return length >= 2 && head[0] == 0x0B && head[1] == 0x77;
    }
}
