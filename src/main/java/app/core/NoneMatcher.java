/*
 * Character predicate whose shown behaviour is only its description; NONE is one shared instance
 * with a fixed label.
 */
package app.core;

public final class NoneMatcher extends CharPredicate {
    public static final NoneMatcher NONE = new NoneMatcher("CharMatcher.none()");
    public final String description;

    public NoneMatcher(String description) {
        this.description = description;
    }

    @Override
    public final String toString() {
        return this.description;
    }
}
