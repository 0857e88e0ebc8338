// Checks values before they are placed in a request.
package app.core;

import java.util.regex.Pattern;

public final class Validation {
    private static final Pattern SLOT = Pattern.compile("[A-Za-z0-9_-]{1,64}");

    private Validation() {
    }

    /** A backup slot name goes into a URL query: 1 to 64 letters, digits, '_' or '-'. */
    public static void checkSlot(String slot) {
        if (!SLOT.matcher(slot).matches()) {
            throw new IllegalArgumentException("Invalid slot");
        }
    }
}
