/*
 * Runnable that delivers one load event to the dispatcher of the forwarder's media source list. It
 * unpacks the pair into an Integer and a MediaPeriodId and passes them on with the offset and
 * config. Type 0 reports completion, and any other type reports a start.
 */
package app.core;

import android.util.Pair;

public final class PairDispatchRunnable implements Runnable {
    public final byte type;
    public final EventForwarder forwarder;
    public final Pair pair;
    public final StreamOffset offset;
    public final Config config;

    public PairDispatchRunnable(EventForwarder eventForwarder, Pair pair, StreamOffset streamOffset, Config config, byte type) {
        this.type = type;
        this.forwarder = eventForwarder;
        this.pair = pair;
        this.offset = streamOffset;
        this.config = config;
    }

    @Override
    public final void run() {
        byte type = this.type;
        Config config = this.config;
        StreamOffset streamOffset = this.offset;
        // pair.first must be an Integer and pair.second a MediaPeriodId. Otherwise the casts fail
        // when the runnable runs, not when it is built.
        Pair pair = this.pair;
        EventForwarder eventForwarder = this.forwarder;
        switch (type) {
            case 0:
                eventForwarder.sourceRegistry.refresher.onLoadCompleted((Integer) pair.first, (MediaPeriodId) pair.second, streamOffset, config);
                return;
            default:
                eventForwarder.sourceRegistry.refresher.onLoadStarted((Integer) pair.first, (MediaPeriodId) pair.second, streamOffset, config);
                return;
        }
    }
}
