// The outcome of parsing one part of a container, described by its toString.
package app.core;

public interface ParseResult {
}
