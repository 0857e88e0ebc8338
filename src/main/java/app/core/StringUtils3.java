/*
 * String helpers for prefix and suffix tests with optional case folding, replacing every
 * occurrence of a substring, replacing a single character, and null-tolerant case-insensitive
 * equality. The case-insensitive paths use regionMatches; the others defer to the plain String
 * methods. A null receiver string fails at its getClass check.
 */
package app.core;

public abstract class StringUtils3 extends SafeParser {
    public static boolean startsWith(final String str, final String prefix, boolean ignoreCase) {
        str.getClass();
        if (!ignoreCase) {
            return str.startsWith(prefix);
        }

        final int length = prefix.length();
        if (!ignoreCase) {
            return str.regionMatches(0, prefix, 0, length);
        }

        return str.regionMatches(ignoreCase, 0, prefix, 0, length);
    }

    public static boolean startsWith(String str, String prefix) {
        return startsWith(str, prefix, false);
    }

    public static boolean endsWith(String str, String suffix) {
        return endsWith(str, suffix, false);
    }

    public static boolean startsWithIgnoreCase(String str, String prefix) {
        return startsWith(str, prefix, true);
    }

    public static boolean endsWithIgnoreCase(String str, String suffix) {
        return endsWith(str, suffix, true);
    }

    public static boolean textEquals(String str, String other) {
        return equalsIgnoreCaseNullSafe(str, other);
    }

    public static String join(Object first, Object second, Object third) {
        return TextFormat.concat(first, second, third);
    }

    public static boolean hasPrefix(String str, String prefix) {
        return startsWith(str, prefix, false);
    }

    public static boolean hasSuffix(String str, String suffix) {
        return endsWith(str, suffix, false);
    }

    public static boolean endsWith(String str, String suffix, boolean ignoreCase) {
        str.getClass();
        if (!ignoreCase) {
            return str.endsWith(suffix);
        }

        // When suffix is longer than str, the start offset is negative and regionMatches returns
        // false.
        return str.regionMatches(true, str.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static String replaceAll(String str, String oldValue, String newValue) {
        return replace(str, oldValue, newValue, false);
    }

    public static String replaceChar(String str, char oldChar, char newChar) {
        str.getClass();
        String result = str.replace(oldChar, newChar);
        result.getClass();

        return result;
    }


    /**
     * Returns str itself when oldValue does not occur. Example: replace("a-b-c", "-", "+") finds
     * index 1 and appends "a+", then searches from 2, finds 3 and appends "b+". It finds no
     * further match, appends "c" and returns "a+b+c".
     */
    public static String replace(String str, String oldValue, String newValue, boolean ignoreCase) {
        str.getClass();
        oldValue.getClass();
        newValue.getClass();

        int i = StringUtils.indexOf(str, oldValue, 0, ignoreCase);
        if (i < 0) {
            return str;
        }

        // The search step is oldValue's length, or 1 when oldValue is empty, so each search starts
        // past the previous match.
        int i2 = 1;
        int length = oldValue.length();
        if (length >= 1) {
            i2 = length;
        }

        // The capacity estimate assumes a single replacement. A negative total means the int sum
        // overflowed, which is reported as OutOfMemoryError.
        int length2 = str.length() - length;
        int length3 = newValue.length() + length2;
        if (length3 < 0) {
            throw new OutOfMemoryError();
        }

        StringBuilder sb = new StringBuilder(length3);

        int i3 = 0;
        do {
            sb.append((CharSequence) str, i3, i);

            sb.append(newValue);
            i3 = i + length;

            if (i < str.length()) {
                i = StringUtils.indexOf(str, oldValue, i + i2, ignoreCase);
            } else {
                i = -1;
            }

        } while (i > 0);

        sb.append((CharSequence) str, i3, str.length());
        return sb.toString();
    }

    /**
     * Two nulls count as equal; null against a non-null string is false.
     */
    public static boolean equalsIgnoreCaseNullSafe(String str, String otherStr) {
        if (str == null) {
            return otherStr == null;
        }
        return str.equalsIgnoreCase(otherStr);
    }
}
