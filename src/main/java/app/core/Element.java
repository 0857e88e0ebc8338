/*
 * An element handed to an ElementSink.
 */
package app.core;

public interface Element {
}
