/*
 * Called for each listener of a PlaybackHandler once a batch of events has been delivered, with
 * the flags of every event in the batch, so the listener can look at them together.
 */
package app.core;

public interface ReleaseHandler {
    void releaseDecoder(Object listener, SparseFlags flags);
}
