/*
 * Holds timing values in microseconds, where the sentinel marks a value that is not set. It also
 * holds playback rate limits of 0.97 to 1.03 around a current rate of 1.0. updateSyncTarget works
 * out the effective target from the configured, override, minimum and maximum values. Only when
 * that result changes does it reset the tracking state that depends on the target.
 */
package app.core;

public final class SyncClock {
    public final long startPositionUs;
    public final long durationUs;
    // -9223372036854775807L marks a value that is not set
    public long configuredTargetUs = -9223372036854775807L;
    public long overrideTargetUs = -9223372036854775807L;
    public long minTargetUs = -9223372036854775807L;
    public long maxTargetUs = -9223372036854775807L;
    public float minRate = 0.97f;
    public float maxRate = 1.03f;
    public float rate = 1.0f;
    public long lastChangeUs = -9223372036854775807L;
    public long currentTargetUs = -9223372036854775807L;
    public long adjustedTargetUs = -9223372036854775807L;
    public long trackedValueUs = -9223372036854775807L;
    public long trackedSpreadUs = -9223372036854775807L;

    public SyncClock(long startPositionUs, long durationUs) {
        this.startPositionUs = startPositionUs;
        this.durationUs = durationUs;
    }

    /**
     * If the configured target is unset, the result is unset. If it is set, an override takes
     * priority without clamping. Otherwise the configured value is clamped to whichever of the
     * minimum and maximum are set. For example, configured 5000 with minimum 8000 gives 8000, and
     * configured 20000 with maximum 15000 gives 15000.
     */
    public final void updateSyncTarget() {
        long target = this.configuredTargetUs;
        long resolved;
        if (target != -9223372036854775807L) {
            resolved = this.overrideTargetUs;
            if (resolved == -9223372036854775807L) {
                long min = this.minTargetUs;
                if (min != -9223372036854775807L && target < min) {
                    target = min;
                }
                resolved = this.maxTargetUs;
                if (resolved == -9223372036854775807L || target <= resolved) {
                    resolved = target;
                }
            }
        } else {
            resolved = -9223372036854775807L;
        }
        // When the result is unchanged, the adjusted, tracked and last-change values are kept; any
        // change resets them all to unset, and the adjusted target restarts from the new value.
        if (this.currentTargetUs == resolved) {
            return;
        }
        this.currentTargetUs = resolved;
        this.adjustedTargetUs = resolved;
        this.trackedValueUs = -9223372036854775807L;
        this.trackedSpreadUs = -9223372036854775807L;
        this.lastChangeUs = -9223372036854775807L;
    }
}
