/*
 * Immutable playback span with a start time, an end time and a speed divisor, compared and hashed
 * by value.
 */
package app.core;

import java.util.Objects;

public final class PlaybackSegment {
    public final long startTimeMs;
    public final long endTimeMs;
    public final int speedDivisor;

    public PlaybackSegment(int speedDivisor, long startTimeMs, long endTimeMs) {
        // Start must be strictly before end, so a zero-length span such as 0 to 0, or a reversed
        // one, fails the check.
        StringUtils2.checkArgument(startTimeMs < endTimeMs);
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
        this.speedDivisor = speedDivisor;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Equality needs the exact class and all three fields to match.
        if (object != null && PlaybackSegment.class == object.getClass()) {
            object = (PlaybackSegment)object;
            if (this.startTimeMs == ((PlaybackSegment)object).startTimeMs && this.endTimeMs == ((PlaybackSegment)object).endTimeMs && this.speedDivisor == ((PlaybackSegment)object).speedDivisor) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal segments always hash alike.
        return Objects.hash(this.startTimeMs, this.endTimeMs, this.speedDivisor);
    }

    @Override
    public String toString() {
        return "Segment: startTimeMs=" + this.startTimeMs + ", endTimeMs=" + this.endTimeMs + ", speedDivisor=" + this.speedDivisor;
    }
}
