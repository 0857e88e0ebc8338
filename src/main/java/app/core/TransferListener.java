// Follows the transfers of data sources and estimates the network bitrate from the bytes that network transfers move and the time they take.
package app.core;

import android.content.Context;
import android.os.SystemClock;

import java.util.Map;

public class TransferListener {
    /** The shared listener of the application, made on first use. */
    public static TransferListener instance;
    /** Initial estimates that apply whatever the network; empty. */
    public static final ImmutableArrayList defaultList = ImmutableArrayList.EMPTY;

    private static final int NETWORK_TYPE_UNKNOWN = 0;
    /** Weight of the estimate so far against a new transfer's rate. */
    private static final double SMOOTHING = 0.7;

    public final Context context;
    private final Map<Integer, Long> initialBitrateEstimates;
    private long bitrateEstimate;
    private int streamCount;
    private long sampleStartTimeMs;
    private long sampleBytesTransferred;

    public TransferListener(Context context, Map<Integer, Long> initialBitrateEstimates) {
        this.context = context;
        this.initialBitrateEstimates = initialBitrateEstimates;
        Long initial = initialBitrateEstimates.get(NETWORK_TYPE_UNKNOWN);
        this.bitrateEstimate = initial != null ? initial : 1000000L;
    }

    /** The estimated bitrate in bits per second. */
    public synchronized long getBitrateEstimate() {
        return this.bitrateEstimate;
    }

    public void onTransferInitializing(DataSource source, boolean isNetwork) {
    }

    public synchronized void onTransferStart(DataSource source, DataRequest request, boolean isNetwork) {
        if (!isNetwork) {
            return;
        }
        if (this.streamCount++ == 0) {
            this.sampleStartTimeMs = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void onBytesTransferred(DataSource source, DataRequest request, boolean isNetwork, int bytes) {
        if (isNetwork) {
            this.sampleBytesTransferred += bytes;
        }
    }

    /** Folds the rate of the transfers that ran since the last sample into the estimate. */
    public synchronized void onTransferEnd(DataSource source, DataRequest request, boolean isNetwork) {
        if (!isNetwork || this.streamCount == 0) {
            return;
        }
        long nowMs = SystemClock.elapsedRealtime();
        long elapsedMs = nowMs - this.sampleStartTimeMs;
        if (elapsedMs > 0 && this.sampleBytesTransferred > 0) {
            long bitsPerSecond = this.sampleBytesTransferred * 8000L / elapsedMs;
            this.bitrateEstimate = (long) (SMOOTHING * this.bitrateEstimate + (1 - SMOOTHING) * bitsPerSecond);
        }
        if (--this.streamCount > 0) {
            this.sampleStartTimeMs = nowMs;
        }
        this.sampleBytesTransferred = 0;
    }
}
