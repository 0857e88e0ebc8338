/*
 * String helpers under another name: trim, blank, take, prefix tests, concatenation of parts,
 * "Name(field=value)" builders and 31-based hash steps (see StringUtils and TextFormat).
 */
package app.core;

/**
 * Each method forwards to StringUtils, StringUtils2 or TextFormat without changing the result, and
 * several names share one target. The private constructor keeps the class static-only.
 */
public final class Strings {

    private Strings() {
    }

    public static String trim(CharSequence text) {
        return StringUtils.trim(text);
    }

    public static boolean isBlank(CharSequence text) {
        // Goes to StringUtils2 rather than StringUtils, unlike trim and the prefix test.
        return StringUtils2.isBlank(text);
    }

    /** The first count chars of text. */
    public static String clamp(int count, String text) {
        // The count comes before the text, the reverse of the startsWith argument order.
        return StringUtils.take(count, text);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringUtils.startsWith(text, prefix, ignoreCase);
    }

    public static String concat(Object first, Object second) {
        return TextFormat.concat(first, second);
    }

    public static String concat(Object first, Object second, Object third) {
        return TextFormat.concat(first, second, third);
    }

    /**
     * Identical to the three-argument concat; both call the same TextFormat method.
     */
    public static String join(Object first, Object second, Object third) {
        return TextFormat.concat(first, second, third);
    }

    /** format(40, "Загрузка ", "%") is "Загрузка 40%". */
    public static String format(long number, String prefix, String suffix) {
        // The long, String, String arguments match TextFormat's concat(long, String, String)
        // without boxing, so it is chosen over the Object overload. The number is therefore placed
        // between prefix and suffix, not first.
        return TextFormat.concat(number, prefix, suffix);
    }

    /**
     * Opens a "Name(field=value" text. appendAll or appendStrings can add four more parts to the
     * same builder, and finish, appendAndBuild or closeWith then closes it and returns the String.
     */
    public static StringBuilder startBuilder(Object a, Object b, Object c, Object d, Object e) {
        return TextFormat.startBuilder(a, b, c, d, e);
    }

    public static StringBuilder appendAll(StringBuilder sb, Object a, Object b, Object c, Object d) {
        return TextFormat.appendFields(sb, a, b, c, d);
    }

    public static StringBuilder appendStrings(StringBuilder sb, Object a, Object b, Object c, Object d) {
        // Same target as appendAll; the builder passed in is appended to and returned.
        return TextFormat.appendFields(sb, a, b, c, d);
    }

    public static String finish(StringBuilder sb, Object value, Object end) {
        return TextFormat.finish(sb, value, end);
    }

    public static String appendAndBuild(StringBuilder sb, Object value, Object end) {
        // Same as finish and closeWith.
        return TextFormat.finish(sb, value, end);
    }

    public static String closeWith(StringBuilder sb, Object value, Object end) {
        return TextFormat.finish(sb, value, end);
    }

    public static int combineHash(int hash, int multiplier, Object value) {
        // Computes (hash + value.hashCode(), or 0 for null) * multiplier. For example,
        // combineHash(0, 31, "a") is (0 + 97) * 31 = 3007. Overflow wraps in int arithmetic.
        return TextFormat.combineHash(hash, multiplier, value);
    }

    public static int addHash(int hash, int multiplier, Object value) {
        // The names addHash, mixHash, mixLong and mixString all compute the same step. A long or
        // boolean passed here is boxed, so its wrapper's hashCode is used.
        return TextFormat.combineHash(hash, multiplier, value);
    }

    public static int mixHash(int hash, int multiplier, Object value) {
        return TextFormat.combineHash(hash, multiplier, value);
    }

    public static int mixLong(int hash, int multiplier, Object value) {
        return TextFormat.combineHash(hash, multiplier, value);
    }

    public static int mixString(int hash, int multiplier, Object value) {
        return TextFormat.combineHash(hash, multiplier, value);
    }

    /** The int value comes first here: (hash + value) * multiplier. */
    public static int addByteHash(int value, int hash, int multiplier) {
        // addByteHash(5, 1, 31) is (1 + 5) * 31 = 186.
        return TextFormat.mixInt(value, hash, multiplier);
    }
}
