// Thrown when media data can't be parsed: malformed or unsupported container or stream content.
package app.core;

import java.io.IOException;

public class ParserException extends IOException {
    public final boolean contentIsMalformed;

    public ParserException(String message, Throwable cause, boolean contentIsMalformed) {
        super(message, cause);
        this.contentIsMalformed = contentIsMalformed;
    }

    /** For content that is malformed. */
    public static ParserException create(String message) {
        return new ParserException(message, null, true);
    }

    public static ParserException create(String message, Throwable cause) {
        return new ParserException(message, cause, true);
    }
}
