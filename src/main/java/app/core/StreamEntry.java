/*
 * One entry of a PlaybackState2's chain of stream entries (its first and last).
 */
package app.core;

public final class StreamEntry {
}
