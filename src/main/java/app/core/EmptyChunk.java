/*
 * A fixed track selection: it always reports the first track, reason 0 and no data, and
 * updateSelectedTrack ignores its arguments.
 */
package app.core;

import java.util.List;

public final class EmptyChunk extends ChunkSource {

    @Override
    public int getSelectedIndex() {
        return 0;
    }

    @Override
    public int getSelectionReason() {
        return 0;
    }

    @Override
    public Object getSelectionData() {
        return null;
    }

    public EmptyChunk(int trackType, Options options, int[] formats) {
        super(trackType, options, formats);
    }

    @Override
    public void updateSelectedTrack(long positionUs, long bufferedDurationUs, long availableDurationUs, List queue, Sequence[] cursors) {}
}
