/*
 * A batch-end handler (ReleaseHandler) that takes the listener and the flags of its events as
 * applyFlags.
 */
package app.core;

public interface FlagsEventHandler extends ReleaseHandler {
    void applyFlags(Object listener, SparseFlags flags);

    @Override
    default void releaseDecoder(Object listener, SparseFlags flags) {
        applyFlags(listener, flags);
    }
}
