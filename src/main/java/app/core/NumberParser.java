/*
 * Number parsing that answers null instead of throwing for text that is not a number.
 */
package app.core;

public abstract class NumberParser {
    /**
     * The double written in text, or null. Surrounding spaces and Java's type suffixes (1d, 2f) are
     * not a number here.
     */
    public static Double parseDouble(String text) {
        int length = text.length();
        if (length == 0 || text.charAt(0) <= ' ' || text.charAt(length - 1) <= ' ') {
            return null;
        }
        char last = Character.toLowerCase(text.charAt(length - 1));
        if (last == 'd' || last == 'f') {
            return null;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
