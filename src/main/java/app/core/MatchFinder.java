/*
 * Finds the next delimiter in a text: a Pair2 of its index and length, or null when none is left.
 */
package app.core;

public interface MatchFinder {
    Pair2 apply(CharSequence text, int startIndex);
}
