/*
 * Indexes a track's samples by time. Parallel arrays hold each sample's time, byte offset, size
 * and flags. Lookups return the index of the sample at or before, or at or after, a target time.
 * When times are not ascending, sortedIndices must list the sample indices in ascending time
 * order, and both searches run over it instead.
 */
package app.core;

public final class SampleIndex {
    /**
     * Set by the constructor on the final entry of flags.
     */
    private static final int BUFFER_FLAG_LAST_SAMPLE = 0x20000000;

    public final int trackType;
    public final Item format;
    public final int sampleCount;
    public final long[] timesUs;
    public final long[] sampleOffsets;
    public final int[] flags;
    public final int[] sampleSizes;
    public final int[] sortedIndices;
    public final boolean timesSorted;
    public final long durationUs;

    public SampleIndex(Item format, long[] offsets, int[] sizes, int sampleCount, long[] timesUs, int[] flags, int[] sortedIndices, boolean timesSorted, long durationUs, int trackType) {
        super();
        // The four per-sample arrays must have equal lengths; sampleCount is not checked against
        // them.
        StringUtils2.checkArgument(sizes.length == timesUs.length);
        StringUtils2.checkArgument(offsets.length == timesUs.length);
        StringUtils2.checkArgument(flags.length == timesUs.length);
        this.format = format;
        this.sampleOffsets = offsets;
        this.sampleSizes = sizes;
        this.sampleCount = sampleCount;
        this.timesUs = timesUs;
        this.flags = flags;
        this.sortedIndices = sortedIndices;
        this.timesSorted = timesSorted;
        this.durationUs = durationUs;
        this.trackType = trackType;
        // The caller's flags array is changed in place to mark its last sample.
        int i = flags.length - 1;
        if (i >= 0) {
            flags[i] |= BUFFER_FLAG_LAST_SAMPLE;
        }
    }

    /**
     * Returns -1 when there are no samples or every time is after timeUs.
     */
    public final int findFloorIndex(long timeUs) {
        long[] timesUs = this.timesUs;
        if (timesUs.length <= 0) {
            return -1;
        }
        int floorIdx;
        if (this.timesSorted) {
            return Util.binarySearchFloor(timesUs, timeUs, false);
        } else {
            int left = 0;
            int right = this.sortedIndices.length - 1;
            floorIdx = -1;
            while (left <= right) {
                int mid = (right - left) / 2 + left;
                // Keeps the last sorted position whose time is not after timeUs.
                if (this.timesUs[this.sortedIndices[mid]] <= timeUs) {
                    floorIdx = mid;
                    left = mid + 1;
                } else {
                    right = mid - 1;
                }
            }
            if (floorIdx == -1) {
                return -1;
            }
            long targetTime = this.timesUs[this.sortedIndices[floorIdx]];
            if (targetTime == timeUs) {
                // On an exact hit, walks back to the first of the equal times. Example: with times
                // {30,10,20,20}, sortedIndices {1,2,3,0} and timeUs 20, the search stops at
                // position 2, the walk moves to position 1, and sample 2 is returned.
                while (floorIdx > 0) {
                    int index = floorIdx - 1;
                    if (this.timesUs[this.sortedIndices[index]] != targetTime) {
                        break;
                    }
                    floorIdx = index;
                }
            }
        }
        return this.sortedIndices[floorIdx];
    }

    /**
     * Mirrors findFloorIndex and returns -1 when there are no samples or every time is before
     * timeUs.
     */
    public final int findCeilIndex(long timeUs) {
        long[] timesUs = this.timesUs;
        if (timesUs.length > 0) {
            int ceilIdx;
            if (this.timesSorted) {
                return Util.binarySearchCeil(timesUs, timeUs, true);
            } else {
                int left = 0;
                int right = this.sortedIndices.length - 1;
                ceilIdx = -1;
                while (left <= right) {
                    int mid = (right - left) / 2 + left;
                    // Keeps the first sorted position whose time is not before timeUs.
                    if (this.timesUs[this.sortedIndices[mid]] >= timeUs) {
                        ceilIdx = mid;
                        right = mid - 1;
                    } else {
                        left = mid + 1;
                    }
                }
                if (ceilIdx == -1) {
                    return -1;
                }
                long targetTime = this.timesUs[this.sortedIndices[ceilIdx]];
                if (targetTime == timeUs) {
                    // On an exact hit, walks forward to the last of the equal times; with the same
                    // example, timeUs 20 returns sample 3.
                    while (ceilIdx < this.sortedIndices.length - 1) {
                        int index = ceilIdx + 1;
                        if (this.timesUs[this.sortedIndices[index]] != targetTime) {
                            break;
                        }
                        ceilIdx = index;
                    }
                }
            }
            return this.sortedIndices[ceilIdx];
        }
        return -1;
    }
}
