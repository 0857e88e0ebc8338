/*
 * Receives load and format events from a child source and translates the window index and period
 * key into the parent's terms via resolvePeriod. It then posts a runnable carrying the result
 * through sourceRegistry.mediaSourceFactory. Events whose period cannot be matched are dropped.
 * The callbacks differ only in which runnable they post and what payload it carries.
 */
package app.core;

import android.util.Pair;

import java.io.IOException;

// Rewrites period ids and window indices of child events before posting them to the registry's handler.
public final class EventForwarder implements TransferEventListener, DrmEventListener {
    public final MediaSourceList sourceRegistry;
    /**
     * Supplies the window offset (firstWindowIndex), the known period keys (listeners) and the object used to
     * wrap period uids (lock).
     */
    public final RouteHolder routeHolder;

    public EventForwarder(MediaSourceList sourceRegistry, RouteHolder routeHolder) {
        this.sourceRegistry = sourceRegistry;
        this.routeHolder = routeHolder;
    }

    @Override
    public final void onUpstreamDiscarded(int i, MediaPeriodId periodKey, Config config) {
        Pair pair = resolvePeriod(i, periodKey);
        if (pair != null) {
            // Delivered later via post rather than inline. DispatchRunnable kind 0 carries
            // upstream-discarded events, and kind 1 carries format changes below.
            this.sourceRegistry.mediaSourceFactory.post(new DispatchRunnable(this, pair, config, (byte) 0));
        }
    }

    @Override
    public final void onLoadStarted(int i, MediaPeriodId periodKey, StreamOffset streamOffset, Config config) {
        Pair pair = resolvePeriod(i, periodKey);
        if (pair != null) {
            this.sourceRegistry.mediaSourceFactory.post(new PairDispatchRunnable(this, pair, streamOffset, config, (byte) 1));
        }
    }

    /**
     * A null key passes through with a null period. Otherwise the key must match a listener's
     * windowSequenceNumber, and its uid is wrapped as a Pair of lock and uid. With no match, null
     * is returned and the event is dropped. The index is shifted by count, so child window 2 with
     * count 3 becomes 5.
     */
    public final Pair resolvePeriod(int i, MediaPeriodId periodKey) {
        MediaPeriodId candidate;
        MediaPeriodId resolved = null;
        RouteHolder routeHolder = this.routeHolder;
        if (periodKey != null) {
            int index = 0;
            while (true) {
                if (index >= routeHolder.listeners.size()) {
                    candidate = null;
                    break;
                } else if (((MediaPeriodId) routeHolder.listeners.get(index)).windowSequenceNumber == periodKey.windowSequenceNumber) {
                    Object periodUid = periodKey.periodUid;
                    Object obj = routeHolder.lock;
                    candidate = periodKey.withPeriodUid(Pair.create(obj, periodUid));
                    break;
                } else {
                    index++;
                }
            }
            resolved = candidate;
            if (resolved == null) {
                return null;
            }
        }
        return Pair.create(Integer.valueOf(i + routeHolder.firstWindowIndex), resolved);
    }

    @Override
    public final void onLoadError(int i, MediaPeriodId periodKey, StreamOffset streamOffset, Config config, IOException iOException, boolean flag) {
        Pair pair = resolvePeriod(i, periodKey);
        if (pair != null) {
            this.sourceRegistry.mediaSourceFactory.post(() -> this.sourceRegistry.refresher.onLoadError((Integer) pair.first, (MediaPeriodId) pair.second, streamOffset, config, iOException, flag));
        }
    }

    @Override
    public final void onLoadCanceled(int i, MediaPeriodId periodKey, StreamOffset streamOffset, Config config, int i2) {
        Pair pair = resolvePeriod(i, periodKey);
        if (pair != null) {
            this.sourceRegistry.mediaSourceFactory.post(() -> this.sourceRegistry.refresher.onLoadCanceled((Integer) pair.first, (MediaPeriodId) pair.second, streamOffset, config, i2));
        }
    }

    @Override
    public final void onDownstreamFormatChanged(int i, MediaPeriodId periodKey, Config config) {
        Pair pair = resolvePeriod(i, periodKey);
        if (pair != null) {
            this.sourceRegistry.mediaSourceFactory.post(new DispatchRunnable(this, pair, config, (byte) 1));
        }
    }

    @Override
    public final void onLoadCompleted(int i, MediaPeriodId periodKey, StreamOffset streamOffset, Config config) {
        Pair pair = resolvePeriod(i, periodKey);
        if (pair != null) {
            this.sourceRegistry.mediaSourceFactory.post(new PairDispatchRunnable(this, pair, streamOffset, config, (byte) 0));
        }
    }
}
