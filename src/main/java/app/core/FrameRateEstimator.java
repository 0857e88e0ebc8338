/*
 * Estimates a video frame rate from successive frame timestamps in nanoseconds and pushes changes
 * to the MultiTask sink. addSample feeds the current JitterTracker window. While that window is
 * not stable, it also feeds a second pending window that restarts from the previous timestamp, and
 * once the pending window becomes stable the two swap. notifyFrameRate derives the rate from the
 * stable window's mean interval. It reports the rate only when it has moved past a threshold, or
 * reports -1 after a long stall.
 */
package app.core;

public final class FrameRateEstimator {
    public final MultiTask sink;
    /**
     * This is the window whose mean interval drives the reported rate; pendingWindow replaces it
     * when pendingWindow stabilises first.
     */
    public JitterTracker currentWindow;
    public JitterTracker pendingWindow;
    /**
     * True while pendingWindow is collecting a candidate replacement window.
     */
    public boolean switching;
    public long lastTimestamp;
    /**
     * This is the rate used while no window is stable; -1 stands for unknown, and this class only
     * sets it to -1 in the constructor.
     */
    public float frameRate;
    public float reportedRate;
    public long sampleCount;
    /**
     * Counts consecutive samples with an unstable current window; a count of 30 or more lets an
     * unknown rate be reported.
     */
    public int stallCount;

    public FrameRateEstimator(MultiTask multiTask) {
        this.sink = multiTask;
        this.currentWindow = new JitterTracker();
        this.pendingWindow = new JitterTracker();
        this.lastTimestamp = -9223372036854775807L;
        this.frameRate = -1.0f;
        this.reportedRate = -1.0f;
    }

    public final long getAverageInterval() {
        if (this.currentWindow.isStable()) {
            long j = this.currentWindow.intervalCount;
            // Returns -9223372036854775807 while the window is not stable, and 0 when it is stable
            // but holds no intervals.
            return j == 0 ? 0L : this.currentWindow.intervalSumNs / j;
        }
        return -9223372036854775807L;
    }

    public final void addSample(long j) {
        // A repeated timestamp is ignored so it cannot add a zero-length interval.
        if (j == this.lastTimestamp) {
            return;
        }
        this.sampleCount++;
        this.currentWindow.addSample(j);
        if (this.currentWindow.isStable()) {
            this.switching = false;
        } else if (this.lastTimestamp != -9223372036854775807L) {
            if (this.switching) {
                JitterTracker jitterTracker = this.pendingWindow;
                // Checks the newest entry of the pending tracker's 15-slot recentIntervals ring.
                // If that entry is set, the candidate window is restarted from the previous
                // timestamp instead of being extended.
                boolean z = jitterTracker.sampleCount != 0 && jitterTracker.outlierFlags[(int) ((jitterTracker.sampleCount - 1) % 15)];
                if (z) {
                    this.pendingWindow.reset();
                    this.pendingWindow.addSample(this.lastTimestamp);
                }
            } else {
                // Seeding with the previous timestamp lets the new sample form a first interval
                // straight away.
                this.pendingWindow.reset();
                this.pendingWindow.addSample(this.lastTimestamp);
            }
            this.switching = true;
            this.pendingWindow.addSample(j);
        }
        if (this.switching && this.pendingWindow.isStable()) {
            JitterTracker jitterTracker2 = this.currentWindow;
            this.currentWindow = this.pendingWindow;
            this.pendingWindow = jitterTracker2;
            this.switching = false;
        }
        this.lastTimestamp = j;
        // Counts unstable samples in a row; any stable sample resets the count to 0.
        this.stallCount = this.currentWindow.isStable() ? 0 : this.stallCount + 1;
        notifyFrameRate();
    }

    public final void notifyFrameRate() {
        float f;
        boolean stable = this.currentWindow.isStable();
        if (stable) {
            JitterTracker jitterTracker = this.currentWindow;
            long j = jitterTracker.intervalCount;
            long j2 = j == 0 ? 0L : jitterTracker.intervalSumNs / j;
            // Example: a mean interval of 16,666,667 ns gives 1e9 / 16,666,667 ≈ 60.0 fps.
            float f2 = (float) (1.0E9d / j2);
            f = f2;
        } else {
            f = this.frameRate;
        }
        float f3 = this.reportedRate;
        if (f != f3) {
            // When exactly one value is -1, a known rate replaces an unknown report at once.
            // Switching to unknown waits until there have been 30 unstable samples in a row.
            if (f == -1.0f || f3 == -1.0f) {
                if (f == -1.0f && this.stallCount < 30) {
                    return;
                }
            } else {
                // A stable window spanning at least 5 s of intervals is trusted to 0.1 fps;
                // otherwise a change must reach 1 fps. For example, with 59.5 reported and 60.0
                // measured, the change is reported over a 6 s window but not over a 2 s one.
                if ((stable && this.currentWindow.intervalSumNs >= 5000000000L) ? Math.abs(f - f3) >= 0.1f : Math.abs(f - f3) >= 1.0f) {
                    this.reportedRate = f;
                    MultiTask multiTask = this.sink;
                    byte b = multiTask.mode;
                    Object obj = multiTask.payload;
                    switch (b) {
                        // Mode 7 payloads are an ActivityHolder. Every other mode is treated as a
                        // PlayerEngine (video renderer), which also reapplies the rate to its output surface.
                        case 7:
                            FrameRateState frameRateState = ((ActivityHolder) obj).frameRateState;
                            if (frameRateState.frameRate != f) {
                                frameRateState.frameRate = f;
                                frameRateState.refresh(false);
                                break;
                            } else {
                                break;
                            }
                        default:
                            PlayerEngine playerScreen = (PlayerEngine) obj;
                            FrameRateState frameRateState2 = playerScreen.frameState.frameRateState;
                            if (frameRateState2.frameRate != f) {
                                frameRateState2.frameRate = f;
                                frameRateState2.refresh(false);
                            }
                            playerScreen.applyFrameRate(playerScreen.outputSurface);
                            break;
                    }
                    return;
                }
                return;
            }
            // Reached when one side is -1 and the stall rule above did not hold the report back.
            this.reportedRate = f;
            MultiTask multiTask2 = this.sink;
            byte b2 = multiTask2.mode;
            Object obj2 = multiTask2.payload;
            switch (b2) {
                case 7:
                    FrameRateState frameRateState3 = ((ActivityHolder) obj2).frameRateState;
                    if (frameRateState3.frameRate != f) {
                        frameRateState3.frameRate = f;
                        frameRateState3.refresh(false);
                        break;
                    } else {
                        break;
                    }
                default:
                    PlayerEngine playerScreen2 = (PlayerEngine) obj2;
                    FrameRateState frameRateState4 = playerScreen2.frameState.frameRateState;
                    if (frameRateState4.frameRate != f) {
                        frameRateState4.frameRate = f;
                        frameRateState4.refresh(false);
                    }
                    playerScreen2.applyFrameRate(playerScreen2.outputSurface);
                    break;
            }
        }
    }
}
