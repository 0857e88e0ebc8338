/*
 * The FLAC extractor (through the platform's MediaExtractor): a file that starts with "fLaC".
 */
package app.core;

public final class FlacExtractor extends PlatformExtractor {
    public FlacExtractor() {
        super("audio/flac");
    }

    @Override
    public boolean matches(byte[] head, int length) {
        return length >= 4 && head[0] == 'f' && head[1] == 'L' && head[2] == 'a' && head[3] == 'C';
    }
}
