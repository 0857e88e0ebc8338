/*
 * Matches one given character.
 */
package app.core;

public final class SingleCharMatcher extends CharPredicate {
    public final char match;

    public SingleCharMatcher(char match) {
        this.match = match;
    }

    @Override
    public final boolean matches(char c) {
        // Plain char equality, so another case or form of the same letter does not match.
        return c == this.match;
    }

    @Override
    public final String toString() {
        // The char goes between single quotes as it is, with no escaping.
        return "CharMatcher.is('" + this.match + "')";
    }
}
