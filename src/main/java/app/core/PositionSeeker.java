/*
 * Timestamp search inside a window of stream data: seekPosition looks from the input's read
 * position for the byte position of a target time; writePadding drops what the search buffered.
 */
package app.core;

import java.io.IOException;

public interface PositionSeeker {
    SeekResult seekPosition(StreamInput input, long targetTimeUs) throws IOException;

    /** Seekers that keep no buffer between searches have nothing to drop. */
    default void writePadding() {
    }
}
