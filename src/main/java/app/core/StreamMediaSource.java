/*
 * Media source for a single stream. It publishes a one-window timeline and creates
 * StreamMediaPeriod instances that load from the media item's uri. prepareSource runs first, on a
 * Looper thread: it stores the transfer listener, attaches the session manager and publishes the
 * first timeline. updateFromManifest publishes a new timeline whenever the offset, the playing
 * flag or the manifest state changes. mediaItem is read and replaced only through synchronized
 * accessors.
 */
package app.core;

import android.net.Uri;
import android.os.Looper;

public final class StreamMediaSource extends View2 {
    public boolean dynamic;
    public final PresenterFactory dataSourceFactory;
    public final SessionEventSink drmSessionManager;
    public final MultiTask extractorsFactory;
    public long liveOffset;
    public final DialogFactory loadErrorHandlingPolicy;
    public PlaybackConfig mediaItem;
    public boolean pendingLoad;
    public final TagProvider tagProvider;
    public boolean manifestLoaded = false;
    public boolean firstUpdate = true;

    public StreamMediaSource(PlaybackConfig playbackConfig, PresenterFactory presenterFactory, MultiTask multiTask, SessionEventSink sessionEventSink, DialogFactory dialogFactory, TagProvider tagProvider) {
        this.mediaItem = playbackConfig;
        this.dataSourceFactory = presenterFactory;
        this.extractorsFactory = multiTask;
        this.drmSessionManager = sessionEventSink;
        this.loadErrorHandlingPolicy = dialogFactory;
        this.tagProvider = tagProvider;
        this.liveOffset = -9223372036854775807L;
    }

    @Override
    public final MediaPeriod createPeriod(MediaPeriodId mediaPeriodId, Allocator allocator, long j) {
        // Each period gets a fresh data source. The transfer listener is added only after
        // prepareSource has stored one.
        DataSource createPresenter = this.dataSourceFactory.createPresenter();
        TransferListener transferListener = this.transferListener;
        if (transferListener != null) {
            createPresenter.addTransferListener(transferListener);
        }
        MediaEntry2 media = getMediaItem().entry;
        // These getClass calls throw NullPointerException if the entry or playerId is unset.
        media.getClass();
        Uri uri = media.uri;
        this.playerId.getClass();
        Allocator extractor = new Allocator((ExtractorHost) this.extractorsFactory.payload);
        // The source passes itself to the period, with both dispatchers scoped to this period id
        // at offset 0. The item timestamp is converted from milliseconds to microseconds.
        StreamMediaPeriod targetDuration = new StreamMediaPeriod(uri, createPresenter, extractor, this.drmSessionManager, new LoadEventDispatcher(this.drmEventDispatcher.listeners, 0, mediaPeriodId), this.loadErrorHandlingPolicy, new LoadEventDispatcher(this.eventDispatcher.listeners, 0, mediaPeriodId), this, allocator, this.tagProvider, Util.msToUs(media.timestamp));
        return targetDuration;
    }

    @Override
    public final synchronized PlaybackConfig getMediaItem() {
        return this.mediaItem;
    }

    @Override
    public final void prepareInternal(TransferListener transferListener) {
        this.transferListener = transferListener;
        // myLooper is null off a Looper thread, so getClass throws there before the session
        // manager is touched.
        Looper myLooper = Looper.myLooper();
        myLooper.getClass();
        CacheKey cacheKey = this.playerId;
        cacheKey.getClass();
        SessionEventSink sessionEventSink = this.drmSessionManager;
        sessionEventSink.attach(myLooper, cacheKey);
        sessionEventSink.onPause();
        refreshSourceInfo();
    }

    @Override
    public final void releasePeriod(MediaPeriod mediaPeriod) {
        StreamMediaPeriod period = (StreamMediaPeriod) mediaPeriod;
        // Only a prepared period has sample queues to clear. Each held session is released through
        // its queue's dispatcher, and the session and format are nulled. The loader is released
        // and pending handler messages dropped after that, and released is set last.
        if (period.prepared) {
            for (TrackOutputDelegate trackOutputDelegate : period.sampleQueues) {
                trackOutputDelegate.reset();
                AudioSinkOwner audioSinkOwner = trackOutputDelegate.session;
                if (audioSinkOwner != null) {
                    audioSinkOwner.release(trackOutputDelegate.eventDispatcher);
                    trackOutputDelegate.session = null;
                    trackOutputDelegate.format = null;
                }
            }
        }
        period.loader.release(period);
        period.handler.removeCallbacksAndMessages(null);
        period.callback = null;
        period.released = true;
    }

    @Override
    public final void releaseSourceInternal() {
        this.drmSessionManager.onResume();
    }

    @Override
    public final synchronized void setMediaItem(PlaybackConfig playbackConfig) {
        this.mediaItem = playbackConfig;
    }

    public final void refreshSourceInfo() {
        PlaybackConfig item = getMediaItem();
        // The output config is included only after a manifest has loaded. While firstUpdate holds,
        // as it does for the call from prepareSource, the timeline is wrapped in ForwardingTimeline, which marks it a placeholder.
        Timeline timeline = new SingleWindowTimeline(-9223372036854775807L, -9223372036854775807L, this.liveOffset, this.liveOffset, 0L, 0L, this.dynamic, false, false, null, item, this.manifestLoaded ? item.liveConfiguration : null);
        updateTimeline(this.firstUpdate ? new ForwardingTimeline(timeline) : timeline);
    }

    public final void updateFromManifest(long j, PlaybackSource streamInfo, boolean z) {
        // Once a non-live seek map sets pendingLoad, every later live one returns here. So a
        // non-live update followed by a live one drops the second.
        if (this.pendingLoad && streamInfo.isLive()) {
            return;
        }
        this.pendingLoad = !streamInfo.isLive();
        // Passing -9223372036854775807 keeps the current liveOffset.
        if (j == -9223372036854775807L) {
            j = this.liveOffset;
        }
        boolean isPlaying = streamInfo.isPlaying();
        // The timeline is rebuilt only on the first update or when a value changed. firstUpdate is
        // cleared before the rebuild, so later timelines are not wrapped.
        if (this.firstUpdate || this.liveOffset != j || this.dynamic != isPlaying || this.manifestLoaded != z) {
            this.liveOffset = j;
            this.dynamic = isPlaying;
            this.manifestLoaded = z;
            this.firstUpdate = false;
            refreshSourceInfo();
        }
    }
}
