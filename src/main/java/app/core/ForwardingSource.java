/*
 * Wraps one View2 as the only child of a ChildSourceRegistry keyed by Void, passing timeline,
 * window and configuration queries straight through. Preparation creates the handler and registers
 * the child; the child's timeline updates reach subclasses through onTimelineChanged, and period
 * ids pass through transformPeriod.
 */
package app.core;

/** A {@link ChildSourceRegistry} that forwards to one wrapped {@link View2}. */
public abstract class ForwardingSource extends ChildSourceRegistry<Void> {
    public final View2 source;

    public ForwardingSource(View2 source) {
        this.source = source;
    }

    @Override
    public final void prepareInternal(TransferListener mt) {
        // The handler is created before refreshSource registers the child.
        handler = Util.createHandler(null);
        refreshSource();
    }

    public void refreshSource() {
        // The key is always null, since this registry holds a single child.
        prepareChildSource(null, source);
    }

    @Override
    public final Timeline getTimeline() {
        return source.getTimeline();
    }

    @Override
    public final boolean isSingleWindow() {
        return source.isSingleWindow();
    }

    @Override
    public final PlaybackConfig getMediaItem() {
        return source.getMediaItem();
    }

    @Override
    public final MediaPeriodId getChildPeriodId(Void snapshotTime, MediaPeriodId id) {
        return transformPeriod(id);
    }

    @Override
    public final long adjustTime(long mediaTimeMs, Void laneSlot) {
        // Times and window indexes pass through unshifted, as the wrapped timeline is exposed as
        // is.
        return mediaTimeMs;
    }

    @Override
    public final int adjustIndex(int windowIndex, Void laneSlot) {
        return windowIndex;
    }

    @Override
    public final void onChildSourceInfo(Void snapshotTime, View2 source, Timeline finish) {
        onTimelineChanged(finish);
    }

    /** Maps the wrapped source's period id; unchanged by default. */
    public MediaPeriodId transformPeriod(MediaPeriodId id) {
        return id;
    }

    /** Called with each new timeline of the wrapped source. */
    public abstract void onTimelineChanged(Timeline timeline);
}
