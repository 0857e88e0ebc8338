/*
 * The way a connection handed to an ElementSink takes.
 */
package app.core;

public interface Route {
}
