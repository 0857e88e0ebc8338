/*
 * Text helpers under another name: blank and empty tests, trim, take, prefix and suffix removal,
 * split and substrings (see StringUtils).
 */
package app.core;

import java.util.List;

/**
 * Every method forwards to StringUtils, except isBlank, which goes to StringUtils2. Several names
 * share one target: trim and normalize, and take and truncate.
 */
public final class TextUtils2 {

    private TextUtils2() {
    }

    public static boolean isBlank(CharSequence text) {
        return StringUtils2.isBlank(text);
    }

    public static boolean isEmpty(CharSequence text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean contains(CharSequence text, CharSequence other) {
        // The third argument is fixed at false; other settings require calling StringUtils
        // directly.
        return StringUtils.contains(text, other, false);
    }

    public static String trim(CharSequence text) {
        return StringUtils.trim(text);
    }

    /** The text without surrounding whitespace. */
    public static String normalize(CharSequence text) {
        return StringUtils.trim(text);
    }

    public static String take(int count, String text) {
        // The count comes before the text, as in truncate.
        return StringUtils.take(count, text);
    }

    public static String truncate(int count, String text) {
        return StringUtils.take(count, text);
    }

    public static String dropLast(String text) {
        return StringUtils.dropLast(text);
    }

    public static String removePrefix(String text, String prefix) {
        return StringUtils.removePrefix(text, prefix);
    }

    public static String removeSuffix(String text, String suffix) {
        return StringUtils.removeSuffix(text, suffix);
    }

    public static String prefixBefore(String text, char delimiter) {
        // A different name for StringUtils.substringBefore, with the same arguments and result.
        return StringUtils.substringBefore(text, delimiter);
    }

    public static String substringAfterLast(String text, char delimiter) {
        return StringUtils.substringAfterLast(text, delimiter);
    }

    public static List<String> split(CharSequence text, char... delimiters) {
        // A call with no delimiters at all matches both split overloads, and Java rejects it as
        // ambiguous. Pass at least one char or one String.
        return StringUtils.split(text, delimiters);
    }

    public static List<String> split(CharSequence text, String... delimiters) {
        return StringUtils.split(text, delimiters);
    }
}
