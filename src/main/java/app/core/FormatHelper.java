// Pieces of generated equals/hashCode/toString code for small value classes.
package app.core;

public abstract class FormatHelper {
    /** Mixes a string into a running hash: (hash + text.hashCode()) * multiplier. */
    public static int hashWith(int hash, int multiplier, String text) {
        return (hash + text.hashCode()) * multiplier;
    }

    /** A builder holding the five pieces one after another. */
    public static StringBuilder concatOf(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }
}
