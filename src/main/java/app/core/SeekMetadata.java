// Stream facts that a seek table needs: the samples' timescale (sample rate), how many there are, and the table of sample numbers and byte offsets.
package app.core;

public final class SeekMetadata {
    public final long timescale;
    public final long entryCount;
    /** times (long[] sample numbers) and positions (long[] byte offsets) of the seek points. */
    public final ContextWrapper2 table;

    public SeekMetadata(long timescale, long entryCount, ContextWrapper2 table) {
        this.timescale = timescale;
        this.entryCount = entryCount;
        this.table = table;
    }

    public long getDurationUs() {
        return this.entryCount == 0 ? -9223372036854775807L : this.entryCount * 1000000L / this.timescale;
    }
}
