/*
 * Answers seek queries in one of three ways chosen by mode, with source holding that mode's data.
 * Mode 0 asks every child map and keeps the pair whose first point has the lowest position. Mode 1
 * looks the time up in a sample table of times and positions, and mode 2 returns a fixed pair.
 * isPlaying is true only for modes 0 and 1.
 */
package app.core;

// Seek map whose mode selects combined child maps, an indexed sample table, or fixed seek points
public class SegmentedSeekMap implements PlaybackSource {
    public final long durationUs;
    public byte mode;

    public final Object source;

    // Mode 2: fixed seek points at the given start position
    public SegmentedSeekMap(long durationUs, long mediaStartPositionUs) {
        super();
        mode = 2;
        this.durationUs = durationUs;
        // A start of 0 reuses MediaPosition.ZERO, and the same point serves as both ends of the
        // pair.
        MediaPosition mediaPosition = mediaStartPositionUs == 0 ? MediaPosition.ZERO : new MediaPosition(0L, mediaStartPositionUs);
        source = new ItemPair(mediaPosition, mediaPosition);
    }
    public SegmentedSeekMap(long durationUs) {
        this(durationUs, 0);
        this.mode = 2;
    }

    public SegmentedSeekMap(Object source, long durationUs, byte mode) {
        this.mode = mode;
        this.source = source;
        this.durationUs = durationUs;
    }

    @Override
    public final boolean isPlaying() {
        switch (this.mode) {
            case 0:
                return true;
            case 1:
                return true;
            default:
                return false;
        }
    }

    @Override
    public final ItemPair open(long currentPosition) {
        switch (mode) {
            case 0:
                SeekMapSet set = (SeekMapSet) source;
                // At least one child map is required; when first positions are equal the earlier
                // map wins, because the comparison is strict.
                ItemPair open = set.maps[0].seekPoints(currentPosition);

                int i = 1;
                while (true) {
                    SeekMapIndex[] maps = set.maps;
                    if (i >= maps.length) {
                        return open;
                    }
                    ItemPair open2 = maps[i].seekPoints(currentPosition);
                    if (open2.first.position < open.first.position) {
                        open = open2;
                    }
                    i++;
                }
            case 1:
                SeekMetadata timedIndex = (SeekMetadata) source;
                timedIndex.table.getClass();
                ContextWrapper2 table = timedIndex.table;
                long[] times = (long[]) table.times;
                long[] positions = (long[]) table.positions;
                long i2 = timedIndex.entryCount;
                // Microseconds are converted to table units and clamped to the entry range.
                // Example: timescale 1000 and 2,500,000 µs give 2500, which is held at entryCount
                // - 1 if larger.
                long sample = timedIndex.timescale * currentPosition / 1000000;
                long indices = Util.constrainValue(sample, 0L, i2 - 1);
                int findIndex = Util.binarySearch(times, indices, false);
                // A search result of -1 falls back to time 0 and position 0.
                long time = findIndex == -1 ? 0L : times[findIndex];
                long position = findIndex == -1 ? 0L : positions[findIndex];
                long time2 = (time * 1000000) / timedIndex.timescale;
                // Table positions are offset by durationUs before they are returned.
                MediaPosition start = new MediaPosition(time2, position + this.durationUs);

                // An exact time match or the last table entry yields a single point; otherwise the
                // next entry gives the upper bound.
                if (time2 == currentPosition || findIndex == times.length - 1) {
                    return new ItemPair(start, start);
                }

                int findIndex2 = findIndex + 1;
                long time3 = times[findIndex2];
                long position2 = positions[findIndex2];
                long time4 = (time3 * 1000000) / timedIndex.timescale;

                MediaPosition end = new MediaPosition(time4, position2 + this.durationUs);

                return new ItemPair(start, end);
            default:
                return (ItemPair) source;
        }
    }

    @Override
    public final long getDurationUs() {
        switch (this.mode) {
            case 0:
                return durationUs;
            case 1:
                return ((SeekMetadata) source).getDurationUs();
            default:
                return durationUs;
        }
    }

}
