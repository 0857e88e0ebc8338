/*
 * Abstract subclass of CollectionUtils that adds no members of its own.
 */
package app.core;

public abstract class ListBase extends CollectionUtils {
}
