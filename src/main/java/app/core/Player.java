/*
 * The player on its application thread: the current PlaybackInfo snapshot, the listeners and
 * analytics dispatcher, the renderers (from the renderers factory, reporting back through the
 * Controller) and the playlist. Queries (timeline, window and period, positions, duration, play
 * state) read the snapshot; requests (play/pause, repeat mode, playlist, prepare, stop, surface)
 * update it at once and go to the playback side (PlayerInstance) as messages. Everything must be
 * called on the application thread (verifyApplicationThread). Listeners get each change of the
 * snapshot (updatePlaybackInfo) as PlayerListener events.
 */
package app.core;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;

public class Player {
    public final Context context;
    public final Looper applicationLooper;
    public PlaybackInfo playbackInfo;
    /** The PlayerListeners. */
    public final PlaybackHandler listeners;
    public final Dispatcher dispatcher;
    /** The playback side the requests go to. */
    public final PlayerInstance internalPlayer;
    public final Period2 period = new Period2();
    public final Window window = new Window();
    /** The decoder counters of the video renderer while it is enabled. */
    public Frame currentFrame;
    public Scale videoSize = Scale.DEFAULT;
    /** The output (surface) the video renderer draws into. */
    public Object activePayload;
    public TrackMetadata mediaMetadata = TrackMetadata.EMPTY;
    /** The audio session id, kept on the application and the playback thread. */
    public ChunkScheduler queue;
    /** The last value reported as event 23, so repeats of the same value are not sent again. */
    public boolean lastReportedState;
    /** The window and position a seek asked for while the timeline was still empty. */
    public int pendingWindowIndex = -1;
    public long pendingPositionMs;
    /**
     * Requests sent to the playback side that it has not answered yet; its PlaybackInfo updates
     * are applied once all are answered (DispatchTask6 kind 19).
     */
    public int pendingOperations;
    /** The discontinuity reason of the updates counted so far, when one of them had one. */
    public int pendingIndex;
    public boolean hasPendingIndex;
    /** A ValueHolder per media item in the playlist, holding its timeline. */
    public final ArrayList playingPeriods = new ArrayList();

    /** The renderers the playback side drives; the video ones (type 2) take the video surface. */
    public final Renderer[] renderers;
    /** Makes the media source of a media item (setMediaItem). */
    public final MediaSourceFactory2 mediaSourceFactory;
    /** The media sources of the playlist, in play order. */
    public final ArrayList mediaSources = new ArrayList();
    /** 0 off, 1 repeat the current item, 2 repeat the playlist. */
    public int repeatMode;
    /** The holder of the SurfaceView the video goes to, when given one. */
    public android.view.SurfaceHolder videoHolder;
    public boolean released;

    /** The player's listener on its renderers; their reports come back through it. */
    public final Controller controller;

    public Player(Context context, Looper applicationLooper, Clock clock, RendererFactory2 renderersFactory, MediaSourceFactory2 mediaSourceFactory) {
        this.mediaSourceFactory = mediaSourceFactory;
        android.os.Handler eventHandler = new android.os.Handler(applicationLooper);
        this.controller = new Controller(this);
        this.controller.callbackPoster = new CallbackPoster(eventHandler, this.controller, (byte) 1);
        this.renderers = renderersFactory.buildRenderers(eventHandler, this.controller, this.controller, this.controller, this.controller);
        this.context = context.getApplicationContext();
        this.applicationLooper = applicationLooper;
        this.listeners = new PlaybackHandler(applicationLooper, new ExtractorFactory(this));
        this.dispatcher = new Dispatcher(clock);
        this.playbackInfo = PlaybackInfo.createDummy(new TrackSelectorResult(new TrackGroups(ImmutableArrayList.EMPTY)));
        this.internalPlayer = new PlayerInstance(this, this.dispatcher, clock);
        this.dispatcher.setPlayer(this, new PlaybackHandler(applicationLooper, new CallbackBridge(this.dispatcher, this)));
        // The audio session id: 0 until the playback thread has generated one (SessionCloseTask 15).
        this.queue = new ChunkScheduler(Integer.valueOf(0), applicationLooper, this.internalPlayer.playbackThread.getLooper(), clock, new PlayerHolder2(this));
        this.internalPlayer.handler.post(new SessionCloseTask(this, (byte) 15));
    }

    /**
     * Keeps the player's defaults for a camera: its renderers are video only (RendererFactory), so
     * there is no audio to set up; on the application thread only.
     */
    public final void applyDefaults() {
        verifyApplicationThread();
    }

    public final void removeListener(PlayerListener listener) {
        verifyApplicationThread();
        this.listeners.remove(listener);
    }

    /** Plays when ready (true) or pauses (false), as the user asked. */
    public final void setPlaying(boolean playWhenReady) {
        verifyApplicationThread();
        updatePlayWhenReady(1, playWhenReady);
    }

    /** Gives the video renderers a surface to draw into (null: none), on the playback thread. */
    public final void setVideoSurface(android.view.Surface surface) {
        verifyApplicationThread();
        if (surface == this.activePayload) {
            return;
        }
        this.activePayload = surface;
        for (Renderer renderer : this.renderers) {
            if (renderer.trackType == 2) {
                PlayerMessage message = new PlayerMessage(this.internalPlayer, renderer, this.playbackInfo.timeline, getCurrentWindowIndex(), this.internalPlayer.playbackThread.getLooper());
                message.type = 1;
                message.payload = surface;
                message.send();
            }
        }
    }

    public final void clearSurface() {
        this.videoHolder = null;
        setVideoSurface(null);
    }

    /** Shows the video in the SurfaceView: its holder's surface, when it has a valid one. */
    public final void setVideoSurfaceView(android.view.SurfaceView view) {
        verifyApplicationThread();
        android.view.SurfaceHolder holder = view == null ? null : view.getHolder();
        this.videoHolder = holder;
        android.view.Surface surface = holder == null ? null : holder.getSurface();
        setVideoSurface(surface != null && surface.isValid() ? surface : null);
    }

    public final void setRepeatMode(final int repeatMode) {
        verifyApplicationThread();
        if (this.repeatMode == repeatMode) {
            return;
        }
        this.repeatMode = repeatMode;
        this.internalPlayer.handler.handler.obtainMessage(11, repeatMode, 0).sendToTarget();
        this.listeners.sendEvent(8, new Callback() {
            @Override
            public void onResult(Object listener) {
                ((PlayerListener) listener).onRepeatModeChanged(repeatMode);
            }
        });
    }

    /** Replaces the playlist with these media sources; the playback side takes them in order. */
    public final void setMediaSources(java.util.List sources) {
        verifyApplicationThread();
        this.mediaSources.clear();
        this.mediaSources.addAll(sources);
        this.playingPeriods.clear();
        for (Object source : sources) {
            this.playingPeriods.add(new ValueHolder(source, null));
        }
        this.pendingOperations++;
        this.internalPlayer.handler.obtainMessage(17, new ArrayList(sources)).sendToTarget();
    }

    public final void setMediaItem(PlaybackConfig mediaItem) {
        setMediaSources(java.util.Collections.singletonList(this.mediaSourceFactory.createMediaSource(mediaItem)));
    }

    /** Leaves the idle state: buffering, or ended at once for an empty playlist. */
    public final void prepare() {
        verifyApplicationThread();
        PlaybackInfo info = this.playbackInfo;
        if (info.playbackState != 1) {
            return;
        }
        PlaybackInfo prepared = info.copyWithPlaybackError(null).copyWithPlaybackState(this.mediaSources.isEmpty() ? 4 : 2);
        this.pendingOperations++;
        this.internalPlayer.handler.obtainMessage(0, null).sendToTarget();
        updatePlaybackInfo(prepared, 1, false, 5, -9223372036854775807L, -1);
    }

    /** Seeks to a position in a window of the playlist; the playback side answers with the new state. */
    public final void seekTo(int windowIndex, long positionMs) {
        verifyApplicationThread();
        if (this.playbackInfo.timeline.isEmpty()) {
            this.pendingWindowIndex = windowIndex;
            this.pendingPositionMs = positionMs;
        }
        this.pendingOperations++;
        this.internalPlayer.handler.handler.obtainMessage(3, windowIndex, 0, Long.valueOf(Util.msToUs(positionMs))).sendToTarget();
    }

    /** Stops playback: the player goes idle and keeps its playlist. */
    public final void stop() {
        verifyApplicationThread();
        PlaybackInfo info = this.playbackInfo;
        if (info.playbackState == 1) {
            return;
        }
        this.pendingOperations++;
        this.internalPlayer.handler.handler.obtainMessage(6).sendToTarget();
        updatePlaybackInfo(info.copyWithPlaybackState(1).copyWithLoading(false).copyWithPlaybackError(null), 0, false, 5, -9223372036854775807L, -1);
    }

    /** Releases the player: no more events go to its listeners and its playback thread ends. */
    public final void release() {
        verifyApplicationThread();
        if (this.released) {
            return;
        }
        this.released = true;
        this.internalPlayer.release();
        this.listeners.release();
        if (this.dispatcher.listeners != null) {
            this.dispatcher.listeners.release();
        }
    }

    /** A playback error that the player's watchdogs found: the listeners get it as onPlayerError. */
    public final void reportError(final Message2 error) {
        this.playbackInfo = this.playbackInfo.copyWithPlaybackError(error);
        this.listeners.sendEvent(10, new Callback() {
            @Override
            public void onResult(Object listener) {
                ((PlayerListener) listener).onPlaybackParametersChanged(error);
            }
        });
    }

    /** Changes playWhenReady (with the reason of the change) and asks the playback side to follow. */
    public final void updatePlayWhenReady(int reason, boolean playWhenReady) {
        PlaybackInfo info = this.playbackInfo;
        if (info.playWhenReady == playWhenReady && info.playWhenReadyReason == reason) {
            return;
        }
        this.pendingOperations++;
        this.internalPlayer.handler.handler.obtainMessage(1, playWhenReady ? 1 : 0, reason).sendToTarget();
        updatePlaybackInfo(info.copyWithPlayWhenReady(reason, info.suppressionReason, playWhenReady), 0, false, 5, -9223372036854775807L, -1);
    }

    /**
     * Takes a new PlaybackInfo and tells the listeners what changed in it, one event per changed
     * value, all delivered together at the end.
     */
    public final void updatePlaybackInfo(PlaybackInfo info, int timelineChangeReason, boolean positionDiscontinuity, int discontinuityReason, long discontinuityPositionUs, int oldWindowIndex) {
        PlaybackInfo old = this.playbackInfo;
        this.playbackInfo = info;
        PlaybackHandler listeners = this.listeners;
        if (old.loading != info.loading) {
            listeners.queueEvent(3, new ApplySettingAction(info, (byte) 0));
        }
        if (old.playbackState != info.playbackState || old.playWhenReady != info.playWhenReady) {
            listeners.queueEvent(-1, new ApplySettingAction(info, (byte) 1));
        }
        if (old.playbackState != info.playbackState) {
            listeners.queueEvent(4, new ApplySettingAction(info, (byte) 2));
        }
        if (old.playWhenReady != info.playWhenReady || old.playWhenReadyReason != info.playWhenReadyReason) {
            listeners.queueEvent(5, new ApplySettingAction(info, (byte) 3));
        }
        if (old.suppressionReason != info.suppressionReason) {
            listeners.queueEvent(6, new ApplySettingAction(info, (byte) 4));
        }
        if (old.isPlaying() != info.isPlaying()) {
            listeners.queueEvent(7, new ApplySettingAction(info, (byte) 5));
        }
        if (!old.playbackSpeed.equals(info.playbackSpeed)) {
            listeners.queueEvent(12, new ApplySettingAction(info, (byte) 6));
        }
        if (old.playbackError != info.playbackError) {
            listeners.queueEvent(10, new ApplySettingAction(info, (byte) 8));
            if (info.playbackError != null) {
                listeners.queueEvent(10, new ApplySettingAction(info, (byte) 7));
            }
        }
        if (old.trackSelection != info.trackSelection) {
            listeners.queueEvent(2, new ApplySettingAction(info, (byte) 9));
        }
        listeners.flush();
    }

    public final void verifyApplicationThread() {
        if (Looper.myLooper() != this.applicationLooper) {
            throw new IllegalStateException("Player is accessed on the wrong thread.");
        }
    }

    public final Timeline getCurrentTimeline() {
        verifyApplicationThread();
        return this.playbackInfo.timeline;
    }

    public final int getCurrentPeriodIndex() {
        verifyApplicationThread();
        PlaybackInfo info = this.playbackInfo;
        return info.timeline.isEmpty() ? 0 : info.timeline.getIndexOfPeriod(info.periodId.periodUid);
    }

    public final int getCurrentWindowIndex() {
        verifyApplicationThread();
        PlaybackInfo info = this.playbackInfo;
        if (info.timeline.isEmpty()) {
            return this.pendingWindowIndex == -1 ? 0 : this.pendingWindowIndex;
        }
        return info.timeline.getPeriodByUid(info.periodId.periodUid, this.period).windowIndex;
    }

    public final int getCurrentAdGroupIndex() {
        verifyApplicationThread();
        MediaPeriodId id = this.playbackInfo.periodId;
        return id.isAd() ? id.adGroupIndex : -1;
    }

    public final int getCurrentAdIndexInAdGroup() {
        verifyApplicationThread();
        MediaPeriodId id = this.playbackInfo.periodId;
        return id.isAd() ? id.adIndexInAdGroup : -1;
    }

    /** The position in the current window, in milliseconds. */
    public final long getCurrentPosition() {
        verifyApplicationThread();
        PlaybackInfo info = this.playbackInfo;
        if (info.timeline.isEmpty()) {
            return this.pendingPositionMs;
        }
        long positionUs = info.getEstimatedPositionUs();
        if (info.periodId.isAd()) {
            return Util.usToMs(positionUs);
        }
        info.timeline.getPeriodByUid(info.periodId.periodUid, this.period);
        return Util.usToMs(positionUs + this.period.positionInWindowUs);
    }

    /** The content position: during an ad the position the content resumes at, else the position. */
    public final long getContentPosition() {
        verifyApplicationThread();
        PlaybackInfo info = this.playbackInfo;
        if (info.timeline.isEmpty() || !info.periodId.isAd()) {
            return getCurrentPosition();
        }
        info.timeline.getPeriodByUid(info.periodId.periodUid, this.period);
        long contentUs = info.contentPositionUs;
        if (contentUs == -9223372036854775807L) {
            return Util.usToMs(info.timeline.getWindow(this.period.windowIndex, this.window).offsetUs);
        }
        return Util.usToMs(this.period.positionInWindowUs + contentUs);
    }

    /** The duration of the current window in milliseconds, or -9223372036854775807 when unknown. */
    public final long getDuration() {
        verifyApplicationThread();
        Timeline timeline = this.playbackInfo.timeline;
        if (timeline.isEmpty()) {
            return -9223372036854775807L;
        }
        long durationUs = timeline.getWindow(getCurrentWindowIndex(), this.window).durationUs;
        return durationUs == -9223372036854775807L ? durationUs : Util.usToMs(durationUs);
    }

    public final boolean isPlaying() {
        verifyApplicationThread();
        return this.playbackInfo.isPlaying();
    }

    public final boolean getPlayWhenReady() {
        verifyApplicationThread();
        return this.playbackInfo.playWhenReady;
    }

    /** 1 idle, 2 buffering, 3 ready, 4 ended. */
    public final int getPlaybackState() {
        verifyApplicationThread();
        return this.playbackInfo.playbackState;
    }
}
