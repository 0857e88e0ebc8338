/*
 * Estimates the network bitrate from the bytes network transfers move and the time they take
 * (weighted samples in a PercentileTracker). The estimate starts from an initial value for the
 * network type; when the network type changes the estimate is reseeded, the interrupted sample is
 * reported and the totals start over (see SessionCloseTask's network update). Bandwidth samples
 * go to the analytics dispatchers of the registered listeners as event 1006.
 */
package app.core;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BandwidthTracker {
    public final Context context;
    public final Map<Integer, Long> initialBitrates;
    public final Clock clock;
    public final boolean resetOnNetworkChange;
    public final PercentileTracker percentiles = new PercentileTracker();
    public final CopyOnWriteArrayList<HandlerListenerHolder> eventListeners = new CopyOnWriteArrayList<>();
    public int networkType;
    public String countryCode;
    public long bitrateEstimate;
    public int streamCount;
    public long sampleStartMs;
    public long sampleBytesTransferred;
    public long totalBytesTransferred;
    public long totalElapsedMs;

    public BandwidthTracker(Context context, Map<Integer, Long> initialBitrates, Clock clock, boolean resetOnNetworkChange) {
        this.context = context == null ? null : context.getApplicationContext();
        this.initialBitrates = initialBitrates;
        this.clock = clock;
        this.resetOnNetworkChange = resetOnNetworkChange;
        this.bitrateEstimate = initialBitrateFor(0);
    }

    /** The initial estimate for a network type, else for an unknown network, else 1 Mbit/s. */
    public final long initialBitrateFor(int networkType) {
        Long value = this.initialBitrates.get(networkType);
        if (value == null) {
            value = this.initialBitrates.get(0);
        }
        return value == null ? 1000000L : value;
    }

    public final void notifyBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate) {
        for (HandlerListenerHolder holder : this.eventListeners) {
            if (!holder.released) {
                holder.handler.post(new ConnectionTask(holder, elapsedMs, bytesTransferred, bitrateEstimate));
            }
        }
    }
}
