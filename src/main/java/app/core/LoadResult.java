/*
 * Lyrics found for a track: status "ok", "instrumental" or "none", the timed lines (empty unless
 * ok) and the plain text.
 */
package app.core;

import java.util.List;

public final class LoadResult {
    public final String status;
    public final List lines;
    public final String plainText;

    /** Bits 2 and 4 of mask replace lines and plainText with empty values. */
    public LoadResult(String status, List lines, String plainText, int mask) {
        this.status = status;
        this.lines = (mask & 2) != 0 ? EmptyList.INSTANCE : lines;
        this.plainText = (mask & 4) != 0 ? "" : plainText;
    }
}
