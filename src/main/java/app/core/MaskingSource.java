// Wraps a playlist entry's source so that the list has a timeline for it before it is prepared:
// until the source's own timeline comes, sourceInfo is a placeholder (the source's initial timeline,
// else one window of unknown duration), and then the source's timeline. With lazy preparation the
// source is prepared only when the first period is asked for.
package app.core;

public final class MaskingSource extends ForwardingSource {
    public final boolean useLazyPreparation;
    /** The timeline the list sees for this entry; its wrapped timeline gives the window count. */
    public Timeline2 sourceInfo;
    public boolean isPrepared;
    public boolean childPrepared;

    public MaskingSource(View2 source, boolean useLazyPreparation) {
        super(source);
        this.useLazyPreparation = useLazyPreparation && source.isSingleWindow();
        Timeline initial = source.getTimeline();
        if (initial == null) {
            initial = new SingleWindowTimeline(-9223372036854775807L, -9223372036854775807L, -9223372036854775807L,
                    -9223372036854775807L, 0L, 0L, false, true, false, null, source.getMediaItem(), null);
        }
        this.sourceInfo = new ForwardingTimeline(initial);
    }

    @Override
    public final void refreshSource() {
        // A lazily prepared source waits for createPeriod.
        if (!this.useLazyPreparation) {
            this.childPrepared = true;
            super.refreshSource();
        }
    }

    @Override
    public final MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        if (!this.childPrepared) {
            this.childPrepared = true;
            super.refreshSource();
        }
        return this.source.createPeriod(id, allocator, startPositionUs);
    }

    @Override
    public final void releasePeriod(MediaPeriod mediaPeriod) {
        this.source.releasePeriod(mediaPeriod);
    }

    @Override
    public final void onTimelineChanged(Timeline timeline) {
        // The source's own timeline replaces the placeholder as it is, no longer marked a placeholder.
        this.sourceInfo = new Timeline2(timeline) {
        };
        this.isPrepared = true;
        updateTimeline(this.sourceInfo);
    }

    @Override
    public final void releaseSourceInternal() {
        this.isPrepared = false;
        this.childPrepared = false;
        super.releaseSourceInternal();
    }
}
