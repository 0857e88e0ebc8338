/*
 * Declares a single stop operation for objects whose activity can be halted.
 */
package app.core;

public interface Stoppable {
    void stop();
}
