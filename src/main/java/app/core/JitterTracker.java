/*
 * Measures how regular the spacing between timestamps is. The second sample fixes a reference
 * interval. Every later interval is compared with it, and the result is stored in a 15-slot ring
 * of outlier flags when it differs by more than 1 ms. isStable is true once more than 15 samples
 * have arrived and no slot is flagged.
 */
package app.core;

import java.util.Arrays;

/**
 * Следит за тем, насколько равномерны интервалы между последовательными отметками времени.
 */
public final class JitterTracker {
    private static final int SAMPLE_WINDOW_SIZE = 15;
    private static final long JITTER_THRESHOLD_NS = 1000000L;
    public long firstSampleNs;
    public long lastIntervalNs;
    public long lastSampleNs;
    public long sampleCount;
    public long intervalCount;
    public long intervalSumNs;
    public int outlierCount;
    /** Отметки выбросов по последним {@code SAMPLE_WINDOW_SIZE} образцам */
    public final boolean[] outlierFlags = new boolean[SAMPLE_WINDOW_SIZE];

    public final boolean isStable() {
        // At 16 samples, comparisons have been made at sampleCount 2 through 15, which is 14
        // intervals.
        return sampleCount > 15 && outlierCount == 0;
    }

    public final void addSample(long sampleTimeNs) {
        if (sampleCount == 0) {
            firstSampleNs = sampleTimeNs;
        } else if (sampleCount == 1) {
            long interval = sampleTimeNs - firstSampleNs;
            lastIntervalNs = interval;
            intervalSumNs = interval;
            intervalCount = 1;
        } else {
            long intervalNs = sampleTimeNs - lastSampleNs;
            // Slots cycle 0 to 14. For example, the sample arriving at sampleCount 16 uses slot 1
            // and overwrites the verdict from sampleCount 1 cycle earlier, so old outliers age
            // out.
            long x = sampleCount % SAMPLE_WINDOW_SIZE;
            int index = (int) x;
            long jitter = Math.abs(intervalNs - lastIntervalNs);
            boolean[] flags = outlierFlags;
            // A good interval clears its slot, and a bad one sets it only if it is not already
            // set, so outlierCount always equals the number of true flags.
            if (jitter <= JITTER_THRESHOLD_NS) {
                intervalCount += 1;
                intervalSumNs += intervalNs;
                if (flags[index]) {
                    outlierCount -= 1;
                    flags[index] = false;
                }
            } else if (!flags[index]) {
                outlierCount += 1;
                flags[index] = true;
            }
        }
        sampleCount += 1;
        lastSampleNs = sampleTimeNs;
    }

    /**
     * firstSampleNs, lastSampleNs and lastIntervalNs are left as they are; because sampleCount
     * restarts at 0, the next samples overwrite them before use.
     */
    public final void reset() {
        sampleCount = 0L;
        intervalCount = 0L;
        intervalSumNs = 0L;
        outlierCount = 0;
        Arrays.fill(outlierFlags, false);
    }
}
