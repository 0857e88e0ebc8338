/*
 * Small text and hash builders shared by toString, hashCode and message code: concatenation of a
 * few parts, a number framed by a prefix and a suffix, StringBuilder starts and ends for the
 * "Name(field=value, ...)" texts, and the 31-based steps of a field-by-field hash.
 */
package app.core;

import android.util.Log;

import org.json.JSONObject;

/**
 * Static-only helpers. Most public methods are alternate names that delegate to one core method
 * per group, so changing a core method changes every alias.
 */
public final class TextFormat {

    private TextFormat() {
    }

    // ---- concatenation: parts in the order given ----

    public static String concat(Object first, Object second) {
        // String.valueOf makes the expression a String concatenation even though both parameters
        // are Object. A null part becomes "null", so concat(null, 1) is "null1".
        return String.valueOf(first) + second;
    }

    public static String concat(Object first, Object second, Object third) {
        return String.valueOf(first) + second + third;
    }

    /** A number between a prefix and a suffix: concat(3, "Через ", " мин") is "Через 3 мин". */
    public static String concat(long number, String prefix, String suffix) {
        // The parameter order (number, prefix, suffix) differs from the output order (prefix,
        // number, suffix). A null prefix or suffix is written as "null".
        return prefix + number + suffix;
    }

    public static String format(Object first, Object second) {
        return concat(first, second);
    }

    public static String format(Object first, Object second, Object third) {
        return concat(first, second, third);
    }

    /** format(50, "%") is "50%". */
    public static String format(long number, String suffix) {
        // The long is converted to text, not added, because suffix is a String.
        return number + suffix;
    }

    public static String format(long number, String prefix, String suffix) {
        // Resolves to concat(long, String, String) because it matches without boxing.
        return concat(number, prefix, suffix);
    }

    public static String join(Object first, Object second) {
        return concat(first, second);
    }

    public static String join(Object first, Object second, Object third) {
        return concat(first, second, third);
    }

    public static String wrap(Object first, Object second, Object third) {
        return concat(first, second, third);
    }

    public static String withPrefix(String prefix, Object value) {
        return prefix + value;
    }

    public static String appendNumber(String prefix, long number) {
        // An int argument widens to long and prints the same, so appendInt and appendNumber give
        // identical text.
        return prefix + number;
    }

    public static String appendInt(String prefix, long number) {
        return prefix + number;
    }

    public static String withSuffix(long number, String suffix) {
        return number + suffix;
    }

    public static String formatCount(long number, String suffix) {
        return number + suffix;
    }

    public static String surround(long number, String prefix, String suffix) {
        return concat(number, prefix, suffix);
    }

    public static String formatCountWrapped(long number, String prefix, String suffix) {
        return concat(number, prefix, suffix);
    }

    public static String concatNumber(long number, String prefix, String suffix) {
        return concat(number, prefix, suffix);
    }

    public static String buildReadyMessage(long number, String prefix, String suffix) {
        return concat(number, prefix, suffix);
    }

    /** formatPair(42, "  ", "%") is "  42%". */
    public static String formatPair(long number, String prefix, String suffix) {
        // Same as concat(long, String, String), under the name of the four-argument overload
        // below.
        return concat(number, prefix, suffix);
    }

    /** formatPair(1920, 1080, "LIVE · ", "×") is "LIVE · 1920×1080". */
    public static String formatPair(long first, long second, String prefix, String separator) {
        // The expression is evaluated left to right starting from the String prefix, so the two
        // numbers are written as text and never summed.
        return prefix + first + separator + second;
    }

    public static void logWarning(long value, String message, String tag) {
        // The value follows the message. For example, logWarning(3, "retries: ", "Net") logs
        // "retries: 3" at warning level under the tag "Net".
        Log.w(tag, message + value);
    }

    // ---- "Name(field=value, ...)" builders ----

    /** A StringBuilder holding the five parts in order. */
    public static StringBuilder startBuilder(Object a, Object b, Object c, Object d, Object e) {
        // StringBuilder.append(Object) writes a null part as "null".
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder builder(Object a, Object b, Object c, Object d, Object e) {
        return startBuilder(a, b, c, d, e);
    }

    public static StringBuilder begin(Object a, Object b, Object c, Object d, Object e) {
        return startBuilder(a, b, c, d, e);
    }

    public static StringBuilder builderOf(Object a, Object b, Object c, Object d, Object e) {
        return startBuilder(a, b, c, d, e);
    }

    public static StringBuilder build(Object a, Object b, Object c, Object d, Object e) {
        return startBuilder(a, b, c, d, e);
    }

    public static StringBuilder openBuilder(Object a, Object b, Object c, Object d, Object e) {
        return startBuilder(a, b, c, d, e);
    }

    public static StringBuilder concatToBuilder(Object a, Object b, Object c, Object d, Object e) {
        return startBuilder(a, b, c, d, e);
    }

    public static StringBuilder joinParts(Object a, Object b, Object c, Object d, Object e) {
        return startBuilder(a, b, c, d, e);
    }

    /** Appends the four parts in order. */
    public static StringBuilder appendFields(StringBuilder sb, Object a, Object b, Object c, Object d) {
        // Appends to the builder passed in and returns that same builder, so chained calls all
        // write into one buffer.
        return sb.append(a).append(b).append(c).append(d);
    }

    public static StringBuilder appendParts(StringBuilder sb, Object a, Object b, Object c, Object d) {
        return appendFields(sb, a, b, c, d);
    }

    public static StringBuilder appendAll(StringBuilder sb, Object a, Object b, Object c, Object d) {
        return appendFields(sb, a, b, c, d);
    }

    public static StringBuilder appendPairs(StringBuilder sb, Object a, Object b, Object c, Object d) {
        return appendFields(sb, a, b, c, d);
    }

    /** Appends the last value and the closing text, and returns the whole text. */
    public static String finish(StringBuilder sb, Object value, Object end) {
        // The builder keeps its contents after toString, so finishing the same builder twice
        // repeats the earlier text.
        return sb.append(value).append(end).toString();
    }

    public static String appendAndBuild(StringBuilder sb, Object value, Object end) {
        return finish(sb, value, end);
    }

    public static String appendClose(StringBuilder sb, Object value, Object end) {
        return finish(sb, value, end);
    }

    public static String finishBuilder(StringBuilder sb, Object value, Object end) {
        return finish(sb, value, end);
    }

    // ---- hash steps: (hash + the value's hash) * multiplier, a null value counting 0 ----

    public static int combineHash(int hash, int multiplier, Object value) {
        // The addition happens before the multiplication, so the field just added is also
        // multiplied. For example, combineHash(1, 31, "b") is (1 + 98) * 31 = 3069. Results wrap
        // on int overflow.
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    public static int combine(int hash, int multiplier, Object value) {
        return combineHash(hash, multiplier, value);
    }

    public static int mixString(int hash, int multiplier, Object value) {
        return combineHash(hash, multiplier, value);
    }

    public static int mixLong(int hash, int multiplier, Object value) {
        // The value is boxed, so a long uses Long.hashCode; 5L contributes 5.
        return combineHash(hash, multiplier, value);
    }

    public static int mixHash(int hash, int multiplier, Object value) {
        return combineHash(hash, multiplier, value);
    }

    public static int mixBoolean(int hash, int multiplier, Object value) {
        // A boxed Boolean contributes Boolean.hashCode: 1231 for true and 1237 for false.
        return combineHash(hash, multiplier, value);
    }

    public static int mix(int hash, int multiplier, Object value) {
        return combineHash(hash, multiplier, value);
    }

    public static int addBooleanHash(int hash, int multiplier, Object value) {
        return combineHash(hash, multiplier, value);
    }

    public static int addStringHash(int hash, int multiplier, Object value) {
        return combineHash(hash, multiplier, value);
    }

    public static int addHash(int hash, int multiplier, Object value) {
        return combineHash(hash, multiplier, value);
    }

    public static int combineHashBoolean(int hash, int multiplier, Object value) {
        return combineHash(hash, multiplier, value);
    }

    public static int hashString(int hash, int multiplier, Object value) {
        return combineHash(hash, multiplier, value);
    }

    public static int hashLong(int hash, int multiplier, Object value) {
        return combineHash(hash, multiplier, value);
    }

    public static int hashWith(int hash, int multiplier, Object value) {
        return combineHash(hash, multiplier, value);
    }

    public static int hashStep(int hash, int multiplier, Object value) {
        return combineHash(hash, multiplier, value);
    }

    /** The int value comes first here: (hash + value) * multiplier. */
    public static int mixInt(int value, int hash, int multiplier) {
        // The same step as combineHash, but it takes an int directly, with no boxing or null case.
        return (hash + value) * multiplier;
    }

    public static int hashInt(int value, int hash, int multiplier) {
        return mixInt(value, hash, multiplier);
    }

    public static int hashAdd(int value, int hash, int multiplier) {
        return mixInt(value, hash, multiplier);
    }

    // ---- JSON ----

    /** The string under key, or "" when it is missing or JSON null. */
    public static String jsonString(JSONObject object, String key) {
        // JSONObject.isNull is true both when the key is missing and when it maps to JSON null.
        // That stops optString from returning the text "null" for a JSON null value.
        return object.isNull(key) ? "" : object.optString(key, "");
    }

    public static String optString(JSONObject object, String key) {
        return jsonString(object, key);
    }

    // ---- iterator states 1 (ready), 2 (not ready), 3 (done), 4 (failed) as 0-based indices ----

    public static int toIndex(int state) {
        // Only states 1 to 4 are accepted. For example, toIndex(3) is 2, while toIndex(0) or
        // toIndex(5) throws IllegalArgumentException with the bad value in the message.
        if (state < 1 || state > 4) {
            throw new IllegalArgumentException("state: " + state);
        }
        return state - 1;
    }

    public static int ordinal(int state) {
        return toIndex(state);
    }

    // ---- bundle keys: each int in the largest radix ----

    public static String[] keys(int... values) {
        String[] keys = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Character.MAX_RADIX is 36, so keys(0, 35, 36) gives "0", "z", "10", and a negative
            // value keeps its minus sign. An empty argument list gives an empty array.
            keys[i] = Integer.toString(values[i], Character.MAX_RADIX);
        }
        return keys;
    }

    public static String[] radixKeys(int... values) {
        return keys(values);
    }
}
