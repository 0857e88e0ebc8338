/*
 * Seek map built from SparseArrays of per-track time and offset arrays. open(timeUs) returns the
 * entry that Util.findFloorIndex selects from the trackIndex arrays, or (0, dataEnd) before the first time.
 * isPlaying always returns true, and getDurationUs returns the duration given at construction.
 */
package app.core;

import android.util.SparseArray;

import app.core.Util;

public final class SparseSeekMap implements PlaybackSource {
    public final SparseArray timesUs;
    public final SparseArray offsets;
    public final long durationUs;
    public final long dataEnd;
    public final int trackIndex;

    public SparseSeekMap(SparseArray timesUs, SparseArray offsets, long durationUs, long dataEnd, int trackIndex) {
        this.timesUs = timesUs;
        this.offsets = offsets;
        this.durationUs = durationUs;
        this.dataEnd = dataEnd;
        this.trackIndex = trackIndex;
    }

    @Override
    public final boolean isPlaying() {
        return true;
    }

    @Override
    public final ItemPair open(long timeUs) {
        SparseArray timesUs = this.timesUs;
        int trackIndex = this.trackIndex;
        long[] times = (long[]) timesUs.get(trackIndex);
        SparseArray offsets = this.offsets;
        long[] positions = (long[]) offsets.get(trackIndex);
        // If either array is missing for trackIndex, the arrays at position 0 of the two
        // SparseArrays are used instead.
        if (times == null || positions == null) {
            times = (long[]) timesUs.get(trackIndex);
            positions = (long[]) offsets.get(trackIndex);
            if (times == null || positions == null) {
                times = (long[]) timesUs.valueAt(0);
                positions = (long[]) offsets.valueAt(0);
            }
        }
        // A time before the first entry, or an empty times array, maps to (0, dataEnd); for
        // example, times {1000, 5000} with timeUs 500 returns (0, dataEnd).
        if (times.length != 0 && timeUs >= times[0]) {
            int index = Util.findFloorIndex(times, timeUs, true);
            // Both halves of the ItemPair are the same MediaPosition, pairing times[index] with
            // positions[index], so the two arrays must be aligned and of equal length.
            MediaPosition mediaPosition = new MediaPosition(times[index], positions[index]);
            return new ItemPair(mediaPosition, mediaPosition);
        }
        MediaPosition startPosition = new MediaPosition(0L, this.dataEnd);
        return new ItemPair(startPosition, startPosition);
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }
}
