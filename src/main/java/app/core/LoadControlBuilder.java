/*
 * Builds a player's load control (PoolHolder). setBufferDurations sets the buffer durations of the
 * playback case; the other case keeps the defaults that ValueSupplier's load control has (1000,
 * 50000, 1000 and 1000 ms). The target buffer size is worked out from the tracks (-1) unless set.
 */
package app.core;

import java.util.Collections;

public final class LoadControlBuilder {
    public int minBufferMs = 50000;
    public int maxBufferMs = 50000;
    public int bufferForPlaybackMs = 1000;
    public int bufferForPlaybackAfterRebufferMs = 2000;
    public int targetBufferBytes = -1;
    public boolean prioritizeTimeOverSizeThresholds;
    public boolean built;

    public final void setBufferDurations(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
        StringUtils2.checkState(!this.built);
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
    }

    public final void setTargetBufferBytes(int targetBufferBytes) {
        StringUtils2.checkState(!this.built);
        this.targetBufferBytes = targetBufferBytes;
    }

    public final void prioritizeTimeOverSize() {
        StringUtils2.checkState(!this.built);
        this.prioritizeTimeOverSizeThresholds = true;
    }

    public final PoolHolder build() {
        StringUtils2.checkState(!this.built);
        this.built = true;
        return new PoolHolder(new AllocationPool((byte) 1), this.minBufferMs, 1000, this.maxBufferMs, 50000, this.bufferForPlaybackMs, 1000,
                this.bufferForPlaybackAfterRebufferMs, 1000, this.targetBufferBytes, this.prioritizeTimeOverSizeThresholds, Collections.emptyMap());
    }
}
