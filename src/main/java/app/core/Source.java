/*
 * Where a connection handed to an ElementSink starts.
 */
package app.core;

public interface Source {
}
