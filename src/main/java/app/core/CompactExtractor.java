/*
 * The AMR extractor: a file that starts with the #!AMR magic.
 */
package app.core;

public final class CompactExtractor extends PlatformExtractor {
    public CompactExtractor() {
        super("audio/amr");
    }

    @Override
    public boolean matches(byte[] head, int length) {
        return startsWith(head, length, 0, "#!AMR");
    }
}
