/*
 * The provider of audio session ids for an audio output; an audio output builder holds one.
 */
package app.core;

public interface SessionAllocator {
}
