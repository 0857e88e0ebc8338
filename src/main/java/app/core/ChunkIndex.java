/*
 * Seek table over a stream split into chunks, stored as parallel arrays of size, byte offset,
 * duration and start time in microseconds. open(timeUs) picks the chunk that starts at or before
 * the time and returns it together with the next chunk.
 */
package app.core;

import java.util.Arrays;

public final class ChunkIndex implements PlaybackSource {
    public final int[] sizes;
    public final long[] offsets;
    public final long[] durationsUs;
    public final long[] timesUs;
    public final int chunkCount;
    public final long durationUs;

    public ChunkIndex(int[] sizes, long[] offsets, long[] durationsUs, long[] timesUs) {
        this.sizes = sizes;
        this.offsets = offsets;
        this.durationsUs = durationsUs;
        this.timesUs = timesUs;
        this.chunkCount = sizes.length;
        if (chunkCount > 0) {
            // Total duration is the last chunk's start plus its duration; for example, times [0,
            // 1000, 2000] and durations [1000, 1000, 500] give 2500. All four arrays are indexed
            // by chunk number, so they must be the same length.
            this.durationUs = durationsUs[chunkCount - 1] + timesUs[chunkCount - 1];
        } else {
            this.durationUs = 0L;
        }
    }

    @Override
    public boolean isPlaying() {
        return true;
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    @Override
    public ItemPair open(long timeUs) {
        int index = Util.findFloorIndex(timesUs, timeUs, true);
        long foundTime = timesUs[index];
        long foundOffset = offsets[index];
        MediaPosition firstPosition = new MediaPosition(foundTime, foundOffset);

        // When the time falls inside a chunk that is not the last, the pair brackets it: with
        // times [0, 1000, 2000], time 1500 gives positions at 1000 and 2000. An exact start time,
        // or the last chunk, returns the same position twice.
        if (foundTime < timeUs && index != chunkCount - 1) {
            long nextTime = timesUs[index + 1];
            long nextOffset = offsets[index + 1];
            MediaPosition secondPosition = new MediaPosition(nextTime, nextOffset);
            return new ItemPair(firstPosition, secondPosition);
        } else {
            return new ItemPair(firstPosition, firstPosition);
        }
    }

    @Override
    public String toString() {
        return "ChunkIndex(length=" + chunkCount +
                ", sizes=" + Arrays.toString(sizes) +
                ", offsets=" + Arrays.toString(offsets) +
                ", timeUs=" + Arrays.toString(timesUs) +
                ", durationsUs=" + Arrays.toString(durationsUs) + ")";
    }
}
