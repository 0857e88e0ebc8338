/*
 * A yes-or-no test of a value.
 */
package app.core;

public interface ValuePredicate {
    boolean apply(Object value);
}
