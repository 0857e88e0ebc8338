/*
 * Declares a single-method test that accepts or rejects an arbitrary object.
 */
package app.core;

public interface Predicate {
   boolean apply(Object value);
}
