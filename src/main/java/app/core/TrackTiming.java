// The timing of a track of numbered units (frames, blocks): how many it has and its timescale
// (units per second), for mapping a time to the unit that plays then.
package app.core;

public final class TrackTiming {
    public final long timescale;
    public final long count;

    public TrackTiming(long timescale, long count) {
        this.timescale = timescale;
        this.count = count;
    }
}
