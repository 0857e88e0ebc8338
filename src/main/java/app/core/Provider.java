/*
 * Supplies a value on each call to get.
 */
package app.core;

public interface Provider {
    Object get();
}
