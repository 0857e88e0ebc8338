/*
 * Adapts a char test to Predicate by unboxing Character arguments.
 */
package app.core;

public abstract class CharPredicate implements Predicate {
    public boolean matches(char c) {
        // Base behaviour matches nothing, so subclasses override this method.
        return false;
    }

    @Override
    public final boolean apply(Object obj) {
        // Throws ClassCastException for any argument that is not a Character.
        return matches(((Character) obj).charValue());
    }
}
