/*
 * Immutable record of one speed test measurement, with value equality over all four fields and a
 * readable toString.
 */
package app.core;

public final class SpeedTestResult {
    public final double mbps;
    public final long pingMs;
    public final long bytes;
    public final long elapsedMs;

    public SpeedTestResult(double mbps, long pingMs, long bytes, long elapsedMs) {
        this.mbps = mbps;
        this.pingMs = pingMs;
        this.bytes = bytes;
        this.elapsedMs = elapsedMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SpeedTestResult)) {
            return false;
        }
        SpeedTestResult that = (SpeedTestResult) other;
        // Double.compare treats two NaN values as equal and 0.0 and -0.0 as different, unlike ==.
        if (Double.compare(this.mbps, that.mbps) != 0 || this.pingMs != that.pingMs || this.bytes != that.bytes || this.elapsedMs != that.elapsedMs) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31, so any field change usually
        // changes the hash.
        int hash = TextFormat.mixLong(TextFormat.mixLong(Double.hashCode(this.mbps) * 31, 31, this.pingMs), 31, this.bytes);
        return Long.hashCode(this.elapsedMs) + hash;
    }

    @Override
    public final String toString() {
        return "SpeedTestResult(mbps=" + this.mbps + ", pingMs=" + this.pingMs + ", bytes=" + this.bytes + ", elapsedMs=" + this.elapsedMs + ")";
    }
}
