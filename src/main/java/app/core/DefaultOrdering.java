/*
 * ListBase2 subclass that adds no members or behaviour of its own.
 */
package app.core;

public final class DefaultOrdering extends ListBase2 {
}
