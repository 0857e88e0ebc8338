/*
 * Mutable pair of long bounds; the no-argument constructor starts both at -9223372036854775807,
 * one above Long.MIN_VALUE.
 */
package app.core;

public final class TimeRange2 {
    public long end;
    public long start;

    public TimeRange2() {
        this.start = -9223372036854775807L;
        this.end = -9223372036854775807L;
    }

    public TimeRange2(long j, long j2) {
        this.start = j;
        this.end = j2;
    }
}
