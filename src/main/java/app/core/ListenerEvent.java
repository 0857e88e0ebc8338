/*
 * An event handed to each listener of a set in turn.
 */
package app.core;

public interface ListenerEvent {
    void invoke(Object listener);
}
