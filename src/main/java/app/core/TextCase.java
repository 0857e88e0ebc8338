// Case helpers for display text.
package app.core;

import java.util.Locale;

public abstract class TextCase {
    /** The title-case form of a character ("в" gives "В"); a character with none stays as it is. */
    public static String titlecase(char c, Locale locale) {
        String upper = String.valueOf(c).toUpperCase(locale);
        if (upper.length() > 1) {
            return String.valueOf(Character.toTitleCase(c));
        }
        return upper;
    }
}
