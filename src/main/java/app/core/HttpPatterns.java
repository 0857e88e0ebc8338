// Regular expressions for HTTP header values.
package app.core;

public final class HttpPatterns {
    /** A Content-Range header of a partial response: groups start, end and total ("*" when unknown). */
    public static final PatternWrapper CONTENT_RANGE = new PatternWrapper("(?i)bytes\\s+(\\d+)-(\\d+)/(\\d+|\\*)");

    private HttpPatterns() {
    }
}
