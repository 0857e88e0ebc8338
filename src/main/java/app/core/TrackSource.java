/*
 * The track a queued frame comes from (BufferEntry pairs it with the frame's format).
 */
package app.core;

public final class TrackSource {
}
