/*
 * A chunk source with no tracks, nothing buffered and a null payload; readChunk ignores its
 * arguments and writes nothing, so readers always get an empty result.
 */
package app.core;

import java.util.List;

public final class EmptyChunk extends ChunkSource {

    @Override
    public int getTrackCount() {
        return 0;
    }

    @Override
    public int getBufferedCount() {
        return 0;
    }

    @Override
    public Object getPayload() {
        return null;
    }

    public EmptyChunk(int trackType, Options options, int[] formats) {
        super(trackType, options, formats);
    }

    @Override
    public void readChunk(long positionUs, long chunkEndTimeUs, long nextChunkEndTimeUs, List buffers, Sequence[] writers) {}
}
