/*
 * Options of a regular expression, each carrying its java.util.regex.Pattern flag in value.
 */
package app.core;

import java.util.regex.Pattern;

public enum RegexOption {
    IGNORE_CASE(Pattern.CASE_INSENSITIVE),
    MULTILINE(Pattern.MULTILINE),
    LITERAL(Pattern.LITERAL),
    UNIX_LINES(Pattern.UNIX_LINES),
    COMMENTS(Pattern.COMMENTS),
    DOT_MATCHES_ALL(Pattern.DOTALL),
    CANON_EQ(Pattern.CANON_EQ);

    public final int value;

    RegexOption(int value) {
        this.value = value;
    }
}
