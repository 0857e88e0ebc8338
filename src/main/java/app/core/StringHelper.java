// String building steps of generated toString and status code.
package app.core;

public abstract class StringHelper {
    public static String concat(String text, int number) {
        return text + number;
    }

    /** Appends the two parts to the builder and returns the whole text. */
    public static String build(StringBuilder builder, String middle, String end) {
        return builder.append(middle).append(end).toString();
    }
}
