/*
 * Where a connection handed to an ElementSink ends.
 */
package app.core;

public interface Target {
}
