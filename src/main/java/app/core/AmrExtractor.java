/*
 * The AMR extractor (through the platform's MediaExtractor): a file that starts with the "#!AMR" magic
 * (narrowband "#!AMR" and a newline, or wideband "#!AMR-WB" and a newline).
 */
package app.core;

public final class AmrExtractor extends PlatformExtractor {
    public AmrExtractor() {
        super("audio/amr");
    }

    @Override
    public boolean matches(byte[] head, int length) {
        return length >= 6 && head[0] == '#' && head[1] == '!' && head[2] == 'A' && head[3] == 'M' && head[4] == 'R'
                && (head[5] == '\n' || (length >= 9 && head[5] == '-' && head[6] == 'W' && head[7] == 'B' && head[8] == '\n'));
    }
}
