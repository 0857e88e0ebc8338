// Turns stream timestamps (90 kHz MPEG PTS that wrap after 2^33, or microseconds) into sample times that start at the first sample time given.
package app.core;

public final class TimestampAdjuster {
    private static final long TIME_UNSET = -9223372036854775807L;
    private static final long MAX_PTS_PLUS_ONE = 0x200000000L;

    /** Time the first adjusted sample gets; TIME_UNSET keeps the stream's own times. */
    public long firstSampleTimestampUs;
    /** Added to each stream time; TIME_UNSET until the first timestamp arrives. */
    public long offset;
    /** The last stream time adjusted, before adjustment; TIME_UNSET before the first. */
    public long lastTimestamp;

    public TimestampAdjuster(long firstSampleTimestampUs) {
        this.firstSampleTimestampUs = firstSampleTimestampUs;
        this.offset = TIME_UNSET;
        this.lastTimestamp = TIME_UNSET;
    }

    /** The time the first sample gets, or TIME_UNSET when the stream's times are kept. */
    public synchronized long firstTimestamp() {
        return this.firstSampleTimestampUs;
    }

    /** Adjusts a 90 kHz PTS, unwrapping it to the wrap-around nearest the previous one. */
    public synchronized long adjustTsTimestamp(long pts90Khz) {
        if (pts90Khz == TIME_UNSET) {
            return TIME_UNSET;
        }
        if (this.lastTimestamp != TIME_UNSET) {
            long lastPts = usToPts(this.lastTimestamp);
            long wrapCount = (lastPts + (MAX_PTS_PLUS_ONE / 2)) / MAX_PTS_PLUS_ONE;
            long closestWrapCount = Math.abs(pts90Khz + (wrapCount - 1) * MAX_PTS_PLUS_ONE - lastPts)
                    < Math.abs(pts90Khz + wrapCount * MAX_PTS_PLUS_ONE - lastPts) ? wrapCount - 1 : wrapCount;
            pts90Khz += closestWrapCount * MAX_PTS_PLUS_ONE;
        }
        return adjustSampleTimestamp(ptsToUs(pts90Khz));
    }

    /** Adjusts a time in microseconds; the first one fixes the offset. */
    public synchronized long adjustSampleTimestamp(long timeUs) {
        if (timeUs == TIME_UNSET) {
            return TIME_UNSET;
        }
        if (this.offset == TIME_UNSET) {
            this.offset = this.firstSampleTimestampUs == TIME_UNSET ? 0 : this.firstSampleTimestampUs - timeUs;
        }
        this.lastTimestamp = timeUs;
        return timeUs + this.offset;
    }

    public static long ptsToUs(long pts) {
        return pts * 1000000L / 90000L;
    }

    public static long usToPts(long us) {
        return us * 90000L / 1000000L;
    }
}
