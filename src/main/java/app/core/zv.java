/*
 * An event handed to each listener of a set in turn.
 */
package app.core;

public interface zv {
    void c(Object listener);
}
