/*
 * Reads identifier-like tokens from a BufferReader after skipping whitespace and slash-star
 * comments. readTokenOrChar is the entry point: it calls skipSpaceAndComments, then readToken, and
 * when no token character is present it consumes a single byte instead. Every method advances the
 * reader's position as it consumes, so the reader carries the scan state from one call to the
 * next. The two patterns match a voice tag with a quoted value, and a number followed by px, em or
 * %.
 */
package app.core;

import java.util.regex.Pattern;

public final class MarkupTokenizer {
    /**
     * Group 1 captures the quoted value, which may be empty but cannot contain a double quote.
     */
    public static final Pattern voiceTagPattern = Pattern.compile("\\[voice=\"([^\"]*)\"\\]");
    /**
     * Group 1 is the number, with an optional fraction such as .5 or 1.25, and group 2 is the
     * unit; the whole string must match, so "12 px" fails.
     */
    public static final Pattern sizeValuePattern = Pattern.compile("^((?:[0-9]*\\.)?[0-9]+)(px|em|%)$");
    public final BufferReader reader = new BufferReader();
    public final StringBuilder buffer = new StringBuilder();

    /**
     * Collects the longest run of letters, digits, '#', '-', '.' and '_' starting at the current
     * position and advances past it. It returns an empty string if the first byte is none of
     * these. The builder is cleared first so it can be reused.
     */
    public static String readToken(BufferReader buffer, StringBuilder stringBuilder) {
        stringBuilder.setLength(0);
        boolean done = false;
        int i = buffer.position;
        int length = buffer.limit;
        while (i < length && !done) {
            char c = (char) buffer.data[i];
            if ((c >= 'A' && c <= 'Z') || ((c >= 'a' && c <= 'z') || ((c >= '0' && c <= '9') || c == '#' || c == '-' || c == '.' || c == '_'))) {
                i++;
                stringBuilder.append(c);
            } else {
                done = true;
            }
        }
        // The position moves only once, after the scan, by the number of bytes consumed.
        buffer.skipBytes(i - buffer.position);
        return stringBuilder.toString();
    }

    public static String readTokenOrChar(BufferReader buffer, StringBuilder stringBuilder) {
        skipSpaceAndComments(buffer);
        if (buffer.bytesLeft() == 0) {
            // null means only whitespace and comments were left.
            return null;
        }
        String token = readToken(buffer, stringBuilder);
        if (!token.isEmpty()) {
            return token;
        }
        // No token starts here, so exactly one byte is consumed and returned as a one-character
        // string, for example "{".
        return "" + ((char) buffer.readUnsignedByte());
    }

    // Skips whitespace and /* ... */ comments until another character is reached.
    public static void skipSpaceAndComments(BufferReader buffer) {
        skipLoop:
        while (buffer.bytesLeft() > 0) {
            boolean done = false;
            while (buffer.bytesLeft() > 0 && !done) {
                int readerPosition = buffer.position;
                byte[] data = buffer.data;
                char dataByte = (char) data[readerPosition];
                if ((dataByte == '\t' || dataByte == '\n' || dataByte == '\f' || dataByte == '\r' || dataByte == ' ')) {
                    buffer.skipBytes(1);
                    continue skipLoop;
                }
                int i = buffer.limit;
                // 47 and 42 are the ASCII codes for '/' and '*', so this tests for a comment
                // opener.
                if (readerPosition + 2 <= i && data[readerPosition] == 47 && data[readerPosition + 1] == 42) {
                    int i2 = readerPosition + 2;
                    while (true) {
                        if (i2 + 1 < i) {
                            char dataByte1 = (char) data[i2];
                            char dataByte2 = (char) data[i2 + 1];
                            if (dataByte1 != '*' || dataByte2 != '/') {
                                i2++;
                            } else {
                                i2 += 2;
                                i = i2;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    buffer.skipBytes(i - buffer.position);
                    continue skipLoop;
                }
                done = true;
            }
            // A byte that is neither whitespace nor a comment start is reached; it is left
            // unconsumed.
            return;
        }
    }
}
