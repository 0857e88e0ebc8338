// A subtitle cue with the time range, in us, during which it shows.
package app.core;

public final class TimestampedValue {
    public final TextCue cue;
    public final long startTimeUs;
    public final long endTimeUs;

    public TimestampedValue(TextCue cue, long startTimeUs, long endTimeUs) {
        this.cue = cue;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }
}
