// Turns stream timestamps (90 kHz MPEG PTS that wrap after 2^33, or microseconds) into sample times that start at firstSampleTimestampUs.
package app.core;

public final class TimestampAdjuster {
    private static final long TIME_UNSET = -9223372036854775807L;
    private static final long MAX_PTS_PLUS_ONE = 0x200000000L;

    /** Time the first adjusted sample gets; TIME_UNSET keeps the stream's own times. */
    public long firstSampleTimestampUs;
    /** Added to each stream time; TIME_UNSET until the first timestamp arrives. */
    public long b;
    private long lastUnadjustedTimestampUs;

    public TimestampAdjuster(long firstSampleTimestampUs) {
        reset(firstSampleTimestampUs);
    }

    public synchronized void reset(long firstSampleTimestampUs) {
        this.firstSampleTimestampUs = firstSampleTimestampUs;
        this.b = TIME_UNSET;
        this.lastUnadjustedTimestampUs = TIME_UNSET;
    }

    /** Adjusts a 90 kHz PTS, unwrapping it to the wrap-around nearest the previous one. */
    public synchronized long adjustTsTimestamp(long pts90Khz) {
        if (pts90Khz == TIME_UNSET) {
            return TIME_UNSET;
        }
        if (this.lastUnadjustedTimestampUs != TIME_UNSET) {
            long lastPts = usToPts(this.lastUnadjustedTimestampUs);
            long wrapCount = (lastPts + (MAX_PTS_PLUS_ONE / 2)) / MAX_PTS_PLUS_ONE;
            long closestWrapCount = Math.abs(pts90Khz + (wrapCount - 1) * MAX_PTS_PLUS_ONE - lastPts)
                    < Math.abs(pts90Khz + wrapCount * MAX_PTS_PLUS_ONE - lastPts) ? wrapCount - 1 : wrapCount;
            pts90Khz += closestWrapCount * MAX_PTS_PLUS_ONE;
        }
        return a(ptsToUs(pts90Khz));
    }

    /** Adjusts a time in microseconds; the first one fixes the offset. */
    public synchronized long a(long timeUs) {
        if (timeUs == TIME_UNSET) {
            return TIME_UNSET;
        }
        if (this.b == TIME_UNSET) {
            this.b = (this.firstSampleTimestampUs == TIME_UNSET ? 0 : this.firstSampleTimestampUs) - timeUs;
        }
        this.lastUnadjustedTimestampUs = timeUs;
        return timeUs + this.b;
    }

    public static long ptsToUs(long pts) {
        return pts * 1000000L / 90000L;
    }

    public static long usToPts(long us) {
        return us * 90000L / 1000000L;
    }
}
