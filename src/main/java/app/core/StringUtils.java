/*
 * String helpers for parsing settings, requests and server answers: blank and empty tests, trim,
 * take, prefix and suffix removal, substring before or after a delimiter, split, searches with
 * optional case folding, and result failure wrapping.
 */
package app.core;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own apart from the two flags; the equality, state-check, blank, bitmap and
 * copy helpers pass straight to StringUtils2.
 */
public final class StringUtils {

    /* Set while the cloud backup is locked or suspended; export refuses while either holds. */
    public static volatile boolean cloudLocked;
    public static volatile boolean cloudSuspended;

    private StringUtils() {
    }

    // ---- equality ----

    public static boolean areEqual(Object first, Object second) {
        return StringUtils2.areEqual(first, second);
    }

    public static boolean equals(Object first, Object second) {
        return StringUtils2.areEqual(first, second);
    }

    public static boolean matches(Object first, Object second) {
        return StringUtils2.areEqual(first, second);
    }

    public static void checkState(boolean condition) {
        StringUtils2.checkState(condition);
    }

    public static Object createFailure(Throwable exception) {
        return StringUtils2.createFailure(exception);
    }

    // ---- empty and blank ----

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }

    /** True for null, "" and text of whitespace only. */
    public static boolean isBlank(CharSequence text) {
        return StringUtils2.isBlank(text);
    }

    public static boolean isNullOrBlank(CharSequence text) {
        return StringUtils2.isBlank(text);
    }

    /** True when a command printed nothing but whitespace. */
    public static boolean isEmptyOutput(CharSequence output) {
        return StringUtils2.isBlank(output);
    }

    // ---- trimming and cutting ----

    /** text without leading and trailing whitespace. */
    public static String trim(CharSequence text) {
        // Example: "  ab \n" gives "ab", and text of only whitespace gives "" because start
        // reaches end. Whitespace is what Character.isWhitespace accepts.
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end).toString();
    }

    public static String trimmed(CharSequence text) {
        return trim(text);
    }

    /** text without the given chars at its end: trimEnd("a/b//", '/') is "a/b". */
    public static String trimEnd(String text, char... chars) {
        int end = text.length();
        // Chars are removed from the end while they are in chars; an empty chars removes nothing,
        // and "///" with '/' gives "".
        while (end > 0 && indexOf(chars, text.charAt(end - 1)) >= 0) {
            end--;
        }
        return text.substring(0, end);
    }

    public static String trimAtSeparators(String text, char... separators) {
        return trimEnd(text, separators);
    }

    /** The first count chars of text, or all of it when shorter. */
    public static String take(int count, String text) {
        // A negative count throws; 0 gives "", and a count at or past the length returns text
        // itself.
        if (count < 0) {
            throw new IllegalArgumentException("Requested character count " + count + " is less than zero.");
        }
        return text.length() <= count ? text : text.substring(0, count);
    }

    public static String truncate(int count, String text) {
        return take(count, text);
    }

    public static String prefix(int count, String text) {
        return take(count, text);
    }

    public static String takeFirst(int count, String text) {
        return take(count, text);
    }

    public static String takeChars(int count, String text) {
        return take(count, text);
    }

    /** text without its last char; "" stays "". */
    public static String dropLast(String text) {
        return text.isEmpty() ? text : text.substring(0, text.length() - 1);
    }

    public static String dropLastChar(String text) {
        return dropLast(text);
    }

    public static String removePrefix(String text, String prefix) {
        // An empty prefix or suffix matches every text, so the text comes back unchanged.
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }

    public static String removeSuffix(String text, String suffix) {
        return text.endsWith(suffix) ? text.substring(0, text.length() - suffix.length()) : text;
    }

    // ---- substrings around a delimiter; a missing delimiter gives the whole text ----

    public static String substringBefore(String text, char delimiter) {
        // Example for the delimiter helpers: "a=b=c" with '=' gives "a" before, "b=c" after, "a=b"
        // before the last and "c" after the last.
        int index = text.indexOf(delimiter);
        return index < 0 ? text : text.substring(0, index);
    }

    public static String substringBefore(String text, String delimiter) {
        int index = text.indexOf(delimiter);
        return index < 0 ? text : text.substring(0, index);
    }

    public static String prefixBefore(String text, char delimiter) {
        return substringBefore(text, delimiter);
    }

    public static String cutAt(String text, char delimiter) {
        return substringBefore(text, delimiter);
    }

    public static String segmentOf(String text, String delimiter) {
        return substringBefore(text, delimiter);
    }

    public static String substringBeforeLast(String text, char delimiter) {
        int index = text.lastIndexOf(delimiter);
        return index < 0 ? text : text.substring(0, index);
    }

    public static String substringAfter(String text, char delimiter) {
        int index = text.indexOf(delimiter);
        return index < 0 ? text : text.substring(index + 1);
    }

    public static String substringAfter(String text, String delimiter) {
        int index = text.indexOf(delimiter);
        // The String form skips the whole delimiter; an empty delimiter is found at 0, so the
        // whole text is returned.
        return index < 0 ? text : text.substring(index + delimiter.length());
    }

    /** The part after the first delimiter, or missing when there is none. */
    public static String substringAfterOrEmpty(String text, char delimiter, String missing) {
        int index = text.indexOf(delimiter);
        return index < 0 ? missing : text.substring(index + 1);
    }

    public static String substringAfterLast(String text, char delimiter) {
        int index = text.lastIndexOf(delimiter);
        return index < 0 ? text : text.substring(index + 1);
    }

    // ---- split ----

    /** Splits at each of the delimiters; without delimiters the text stays one part. */
    public static List<String> split(CharSequence text, char... delimiters) {
        String str = text.toString();
        List<String> parts = new ArrayList<>();
        int start = 0;
        int index;
        // Each delimiter closes a part, so empty parts stay. Example: "a,,b," with ',' gives "a",
        // "", "b" and "". An empty text gives one empty part.
        while ((index = indexOfAny(str, delimiters, start, false)) >= 0) {
            parts.add(str.substring(start, index));
            start = index + 1;
        }
        parts.add(str.substring(start));
        return parts;
    }

    public static List<String> split(CharSequence text, String... delimiters) {
        String str = text.toString();
        List<String> parts = new ArrayList<>();
        int start = 0;
        while (true) {
            int best = -1;
            int bestLength = 0;
            for (String delimiter : delimiters) {
                // Empty delimiters are skipped; one would match at start and never advance.
                if (delimiter.isEmpty()) {
                    continue;
                }
                int index = str.indexOf(delimiter, start);
                // The earliest match wins, and at equal index the delimiter listed first. Example:
                // "a::b:c" with ":" then "::" gives "a", "", "b" and "c".
                if (index >= 0 && (best < 0 || index < best)) {
                    best = index;
                    bestLength = delimiter.length();
                }
            }
            if (best < 0) {
                break;
            }
            parts.add(str.substring(start, best));
            start = best + bestLength;
        }
        parts.add(str.substring(start));
        return parts;
    }

    // ---- searching ----

    private static int indexOf(char[] chars, char c) {
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == c) {
                return i;
            }
        }
        return -1;
    }

    private static boolean charEquals(char a, char b, boolean ignoreCase) {
        if (a == b) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        // Both chars go to upper case and then to lower case, so pairs that differ in only one of
        // the two mappings still count as equal.
        char upperA = Character.toUpperCase(a);
        char upperB = Character.toUpperCase(b);
        return upperA == upperB || Character.toLowerCase(upperA) == Character.toLowerCase(upperB);
    }

    /** Index of the first of chars at or after start, or -1. */
    public static int indexOfAny(CharSequence text, char[] chars, int start, boolean ignoreCase) {
        // A negative start counts as 0; a start at or past the end gives -1.
        for (int i = Math.max(start, 0); i < text.length(); i++) {
            char c = text.charAt(i);
            for (char wanted : chars) {
                if (charEquals(c, wanted, ignoreCase)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Index of other in text at or after start, or -1. */
    public static int indexOf(CharSequence text, String other, int start, boolean ignoreCase) {
        // Case-sensitive searches in a String use String.indexOf; other texts are scanned position
        // by position.
        if (!ignoreCase && text instanceof String) {
            return ((String) text).indexOf(other, Math.max(start, 0));
        }
        // When other is longer than text, last is negative and the loop does not run, giving -1;
        // an empty other matches at start.
        int last = text.length() - other.length();
        for (int i = Math.max(start, 0); i <= last; i++) {
            // other is passed as the first text and text as the compared one; the bounds checks in
            // regionMatches cover both.
            if (regionMatches(other, 0, text, i, other.length(), ignoreCase)) {
                return i;
            }
        }
        return -1;
    }

    /* The forms below take a trailing int of defaulted arguments: they search case-sensitively. */

    public static int indexOf(CharSequence text, String other, int start, boolean ignoreCase, int defaults) {
        // The trailing defaults int is ignored by each form below.
        return indexOf(text, other, start, ignoreCase);
    }

    public static int indexOf(CharSequence text, char c, int start, int defaults) {
        return indexOfAny(text, new char[]{c}, start, false);
    }

    public static int indexOfChar(CharSequence text, char c, int start, int defaults) {
        return indexOfAny(text, new char[]{c}, start, false);
    }

    public static int indexOfChar(CharSequence text, char c, int defaults) {
        return indexOfAny(text, new char[]{c}, 0, false);
    }

    /** Index of the last c in text, or -1. */
    public static int lastIndexOf(CharSequence text, char c, int defaults) {
        // Searches from the end; the defaults int is ignored.
        for (int i = text.length() - 1; i >= 0; i--) {
            if (text.charAt(i) == c) {
                return i;
            }
        }
        return -1;
    }

    public static int lastIndexOfChar(CharSequence text, char c, int defaults) {
        return lastIndexOf(text, c, defaults);
    }

    public static boolean regionMatches(CharSequence text, int offset, CharSequence other, int otherOffset, int length, boolean ignoreCase) {
        // Out-of-range offsets give false instead of throwing: e.g. endsWith with a suffix longer
        // than text starts at a negative offset and returns false.
        if (otherOffset < 0 || offset < 0 || offset > text.length() - length || otherOffset > other.length() - length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (!charEquals(text.charAt(offset + i), other.charAt(otherOffset + i), ignoreCase)) {
                return false;
            }
        }
        return true;
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return ignoreCase ? regionMatches(text, 0, prefix, 0, prefix.length(), true) : text.startsWith(prefix);
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        return ignoreCase ? regionMatches(text, text.length() - suffix.length(), suffix, 0, suffix.length(), true) : text.endsWith(suffix);
    }

    public static boolean contains(CharSequence text, CharSequence other) {
        return contains(text, other, false);
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        // An empty other is found at index 0, so contains is true for any text.
        return indexOf(text, other.toString(), 0, ignoreCase) >= 0;
    }

    public static boolean containsText(CharSequence text, CharSequence other, boolean ignoreCase) {
        return contains(text, other, ignoreCase);
    }

    public static boolean containsString(CharSequence text, CharSequence other, boolean ignoreCase) {
        return contains(text, other, ignoreCase);
    }

    public static boolean containsIgnoreCase(CharSequence text, CharSequence other, boolean ignoreCase) {
        return contains(text, other, ignoreCase);
    }

    public static boolean containsChar(CharSequence text, char c) {
        return indexOfAny(text, new char[]{c}, 0, false) >= 0;
    }

    /** True when a copied frame shows something (see StringUtils2.hasContent). */
    public static boolean isBitmapValid(Bitmap bitmap) {
        return StringUtils2.hasContent(bitmap);
    }

    // ---- streams ----

    public static long copyTo(InputStream in, OutputStream out, int bufferSize) {
        return StringUtils2.copyTo(in, out, bufferSize);
    }

    /**
     * The retry of an interrupted settings restore (MigrationActivity's "Повторить восстановление"):
     * once no restore holds the settings any more, the pending and failed marks are cleared and the
     * answer is true; while one still runs, false.
     */
    public static boolean isSupported(android.content.Context context) {
        // The lock is checked first, so the marks of a restore that still runs are left as they
        // are.
        if (StringUtils2.restoreLocked) {
            return false;
        }
        StringUtils2.restorePending = false;
        StringUtils2.restoreFailed = false;
        return true;
    }
}
