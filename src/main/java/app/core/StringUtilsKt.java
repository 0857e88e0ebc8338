/*
 * Prefix and suffix tests with optional case folding (see StringUtils).
 */
package app.core;

/**
 * Static entry points only, since the private constructor stops instantiation. The two-argument
 * overloads always pass false for ignoreCase. The three-argument ones forward the caller's flag
 * unchanged.
 */
public final class StringUtilsKt {

    private StringUtilsKt() {
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringUtils.startsWith(text, prefix, ignoreCase);
    }

    /**
     * Same as the three-argument form with ignoreCase false.
     */
    public static boolean startsWith(String text, String prefix) {
        return StringUtils.startsWith(text, prefix, false);
    }

    /**
     * Same as the three-argument form with ignoreCase false; note that the two overloads appear in
     * the reverse order of the startsWith pair.
     */
    public static boolean endsWith(String text, String suffix) {
        return StringUtils.endsWith(text, suffix, false);
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        return StringUtils.endsWith(text, suffix, ignoreCase);
    }
}
