/*
 * Seeker of an Ogg stream: read works toward the current goal and says where the input must go
 * next (or -(granule + 2) when a seek has found its page, -1 when idle); startSeek sets a target
 * granule; getSeekMap gives the seek map once the stream's length in granules is known.
 */
package app.core;

import java.io.IOException;

public interface SeekableReader {
    long read(StreamInput input) throws IOException;

    void startSeek(long targetGranule);

    PlaybackSource getSeekMap();
}
