// String joins and a trimmed JSON string read for the companion server's replies.
package app.core;

import org.json.JSONObject;

public final class StringConcat {
    private StringConcat() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /** prefix, the count, suffix: e.g. 3 entities give "prefix3suffix". */
    public static String concatCount(int count, String prefix, String suffix) {
        return prefix + count + suffix;
    }

    /** The string under key with surrounding whitespace removed; "" when absent. */
    public static String optTrimmedString(JSONObject json, String key) {
        return StringUtils.trim(json.optString(key)).toString();
    }
}
