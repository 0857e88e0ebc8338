// The load control of a player: the allocation pool its sample queues write into, the buffer
// durations in ms it works with (each given as a pair of values for the two cases the player
// tells apart), the target buffer size in bytes (-1: worked out from the tracks), whether time
// thresholds go before the size one, the target buffer bytes by player name, and per player
// (by its key) the allocations its queues hold.
package app.core;

import java.util.HashMap;
import java.util.Map;

public final class PoolHolder {
    public final AllocationPool pool;
    public final int minBufferMs;
    public final int minBufferMs2;
    public final int maxBufferMs;
    public final int maxBufferMs2;
    public final int bufferForPlaybackMs;
    public final int bufferForPlaybackMs2;
    public final int bufferForPlaybackAfterRebufferMs;
    public final int bufferForPlaybackAfterRebufferMs2;
    public final int targetBufferBytes;
    public final boolean prioritizeTimeOverSizeThresholds;
    public final Map targetBufferBytesByPlayer;
    /** Per player key (CacheKey), its CacheSpan. */
    public final HashMap spans = new HashMap();

    public PoolHolder(AllocationPool pool, int minBufferMs, int minBufferMs2, int maxBufferMs, int maxBufferMs2, int bufferForPlaybackMs,
                      int bufferForPlaybackMs2, int bufferForPlaybackAfterRebufferMs, int bufferForPlaybackAfterRebufferMs2,
                      int targetBufferBytes, boolean prioritizeTimeOverSizeThresholds, Map targetBufferBytesByPlayer) {
        assertGreaterOrEqual(bufferForPlaybackMs, 0, "bufferForPlaybackMs", "0");
        assertGreaterOrEqual(bufferForPlaybackAfterRebufferMs, 0, "bufferForPlaybackAfterRebufferMs", "0");
        assertGreaterOrEqual(minBufferMs, bufferForPlaybackMs, "minBufferMs", "bufferForPlaybackMs");
        assertGreaterOrEqual(minBufferMs, bufferForPlaybackAfterRebufferMs, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
        assertGreaterOrEqual(maxBufferMs, minBufferMs, "maxBufferMs", "minBufferMs");
        this.pool = pool;
        this.minBufferMs = minBufferMs;
        this.minBufferMs2 = minBufferMs2;
        this.maxBufferMs = maxBufferMs;
        this.maxBufferMs2 = maxBufferMs2;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackMs2 = bufferForPlaybackMs2;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
        this.bufferForPlaybackAfterRebufferMs2 = bufferForPlaybackAfterRebufferMs2;
        this.targetBufferBytes = targetBufferBytes;
        this.prioritizeTimeOverSizeThresholds = prioritizeTimeOverSizeThresholds;
        this.targetBufferBytesByPlayer = targetBufferBytesByPlayer;
    }

    /** Fails, naming both, when value is below the bound it must reach. */
    public static void assertGreaterOrEqual(int value, int bound, String valueName, String boundName) {
        if (value < bound) {
            throw new IllegalArgumentException(valueName + " cannot be less than " + boundName);
        }
    }
}
