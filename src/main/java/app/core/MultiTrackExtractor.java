/*
 * The MPEG transport stream extractor: 188-byte packets, each starting with the sync byte 0x47.
 */
package app.core;

public final class MultiTrackExtractor extends PlatformExtractor {
    public MultiTrackExtractor(LauncherState subtitleParserFactory, int flags) {
        super("video/mp2t");
    }

    @Override
    public boolean matches(byte[] head, int length) {
        if (length < 377) {
            return false;
        }
        return head[0] == 0x47 && head[188] == 0x47 && head[376] == 0x47;
    }
}
