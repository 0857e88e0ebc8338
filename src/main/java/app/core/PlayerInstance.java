/*
 * The player's playback side: the playback thread and its handler, to which the application side
 * posts its requests as messages (0 prepare, 1 play/pause, 3 seek, 6 stop, 11 repeat mode, 17 playlist,
 * 14 delivers a PlayerMessage, 2 wakes the thread up to do work, 10 re-selects tracks, 33 reports
 * an audio focus change; 22 comes from the playlist's sources with a new timeline). It plays the
 * playlist one period at a time: creates and prepares the period of the current item, gives each
 * renderer the first track of its type, renders against the media clock, and moves on to the next
 * item (repeat mode included) when the renderers end. Its PlaybackInfo goes back to the Player
 * with each change (DispatchTask6 kind 19). It hands frame-render callbacks on to the frame
 * listener and shares the analytics dispatcher with the application side.
 */
package app.core;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PlayerInstance implements Handler.Callback, FormatListener, ObservableSource {
    public final HandlerThread playbackThread;
    public final HandlerWrapper handler;
    public final Dispatcher dispatcher;
    public boolean released;
    /** Wake the thread up on every request, not only when a listener or request needs it. */
    public boolean alwaysWakeUp;
    public boolean listenerActive;
    public boolean wakeUpRequested;
    public Object wakeUpListener;
    /** Gets each frame's metadata just before it is rendered. */
    public FormatListener frameListener;

    public final Player player;
    /** The application thread's handler, where the PlaybackInfo updates go. */
    public final Handler applicationHandler;
    public final Renderer[] renderers;
    public final CompositeMediaClock mediaClock;
    public final MediaSourceList playlist;
    /** The player's key in the load control's books. */
    public final CacheKey playerKey;
    /** The load control given to the builder; a default one when none was. */
    public PoolHolder loadControl;
    /** Where the periods' sample queues take their memory from, made on the first prepare. */
    public Allocator allocator;
    /** The state as the playback side sees it; each change goes to the Player. */
    public PlaybackInfo playbackInfo;
    public PlaybackInfo lastSentInfo;
    public int repeatMode;
    /** The Player's requests handled since the last update. */
    public int acknowledged;
    public boolean hasDiscontinuity;
    public int discontinuityReason;
    public long nextWindowSequenceNumber;
    /** The period playing now, the playlist entry it belongs to and its id in that entry's source. */
    public MediaPeriod period;
    public RouteHolder periodHolder;
    public MediaPeriodId childPeriodId;
    public boolean periodPrepared;
    public final Period2 scratchPeriod = new Period2();
    public final Window scratchWindow = new Window();

    public PlayerInstance(Player player, Dispatcher dispatcher, Clock clock) {
        this.player = player;
        this.dispatcher = dispatcher;
        this.renderers = player.renderers;
        this.applicationHandler = new Handler(player.applicationLooper);
        this.playbackThread = new HandlerThread("ExoPlayer:Playback", -16);
        this.playbackThread.start();
        this.handler = clock.createHandler(this.playbackThread.getLooper(), this);
        this.mediaClock = new CompositeMediaClock(this, clock);
        this.playerKey = new CacheKey(new Format(new WeatherConfig()), this.playbackThread.getName(), Integer.toHexString(System.identityHashCode(this)));
        this.playlist = new MediaSourceList(this, dispatcher, new HandlerWrapper(this.applicationHandler), this.playerKey, (TransferListener) new ServiceFactory(player.context, (byte) 4).get());
        this.playbackInfo = player.playbackInfo;
        this.lastSentInfo = this.playbackInfo;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 0:
                    prepareInternal();
                    break;
                case 1:
                    this.acknowledged++;
                    setPlayWhenReadyInternal(msg.arg1 != 0, msg.arg2, this.playbackInfo.suppressionReason);
                    break;
                case 2:
                    doSomeWork();
                    break;
                case 3:
                    this.acknowledged++;
                    if (msg.arg1 < this.playbackInfo.timeline.getWindowCount()) {
                        moveToWindow(msg.arg1, (Long) msg.obj, 1);
                    }
                    break;
                case 6:
                    this.acknowledged++;
                    stopInternal();
                    break;
                case 7:
                    releaseInternal();
                    return true;
                case 8:
                    onPeriodPrepared((MediaPeriod) msg.obj);
                    break;
                case 9:
                    if (msg.obj == this.period) {
                        continueLoading();
                    }
                    break;
                case 10:
                    // New track selection parameters: the item playing is read again from the
                    // position reached, its tracks chosen anew.
                    if (this.period != null) {
                        PlaybackInfo info = this.playbackInfo;
                        int windowIndex = info.timeline.getPeriodByUid(info.periodId.periodUid, this.scratchPeriod).windowIndex;
                        long offsetUs = Math.max(0, info.timeline.getWindow(windowIndex, this.scratchWindow).offsetUs);
                        moveToWindow(windowIndex, this.mediaClock.getPositionUs() - offsetUs, 4);
                    }
                    break;
                case 11:
                    this.repeatMode = msg.arg1;
                    break;
                case 14:
                    sendMessage((PlayerMessage) msg.obj);
                    return true;
                case 17:
                    this.acknowledged++;
                    setMediaSourcesInternal((List) msg.obj);
                    break;
                case 33:
                    // An audio focus change: lost (-1) pauses, lost for a while (0) holds playback
                    // back (suppression reason 1), regained (1) lets it go on.
                    setPlayWhenReadyInternal(msg.arg1 != -1 && this.playbackInfo.playWhenReady, msg.arg1 == -1 ? 2 : this.playbackInfo.playWhenReadyReason, msg.arg1 == 0 ? 1 : 0);
                    break;
                case 22:
                    this.playbackInfo = this.playbackInfo.copyWithTimeline(this.playlist.buildTimeline());
                    scheduleWork(0);
                    break;
                default:
                    return false;
            }
        } catch (Exception e) {
            Throwable cause = e instanceof IllegalStateException && e.getCause() instanceof Message2 ? e.getCause() : e;
            Message2 error = cause instanceof Message2 ? (Message2) cause : new Message2(2, cause, 1000);
            CloseableUtils.logError("ExoPlayerImplInternal", "Playback error", error);
            releasePeriod();
            this.mediaClock.standaloneClock.stop();
            this.playbackInfo = this.playbackInfo.copyWithPlaybackError(error).copyWithPlaybackState(1).copyWithLoading(false);
        }
        maybeSendUpdate();
        return true;
    }

    /** Sends the PlaybackInfo to the Player when it changed or requests were answered. */
    public final void maybeSendUpdate() {
        if (this.playbackInfo == this.lastSentInfo && this.acknowledged == 0 && !this.hasDiscontinuity) {
            return;
        }
        this.lastSentInfo = this.playbackInfo;
        this.applicationHandler.post(new DispatchTask6(this.player, new InfoUpdate(this.playbackInfo, this.acknowledged, this.hasDiscontinuity, this.discontinuityReason), (byte) 19));
        this.acknowledged = 0;
        this.hasDiscontinuity = false;
    }

    public final void scheduleWork(long delayMs) {
        this.handler.removeMessages(2);
        this.handler.handler.sendEmptyMessageDelayed(2, delayMs);
    }

    public final void prepareInternal() {
        this.acknowledged++;
        if (this.allocator == null) {
            Allocator allocator = new Allocator();
            allocator.primary = new HashMap();
            allocator.secondary = this.playerKey;
            allocator.slot = this.loadControl != null ? this.loadControl : new LoadControlBuilder().build();
            this.allocator = allocator;
        }
        if (!this.playlist.attached) {
            this.playlist.attached = true;
            for (Object holder : this.playlist.holders) {
                this.playlist.prepareHolder((RouteHolder) holder);
            }
        }
        this.playbackInfo = this.playbackInfo.copyWithPlaybackError(null).copyWithPlaybackState(this.playlist.holders.isEmpty() ? 4 : 2);
        scheduleWork(0);
    }

    public final void setPlayWhenReadyInternal(boolean playWhenReady, int reason, int suppressionReason) {
        PlaybackInfo info = this.playbackInfo;
        this.playbackInfo = info.copyWithEstimatedPosition().copyWithPlayWhenReady(reason, suppressionReason, playWhenReady);
        if (this.playbackInfo.playbackState == 3) {
            if (this.playbackInfo.isPlaying()) {
                startRenderers();
            } else {
                stopRenderers();
            }
        }
        scheduleWork(0);
    }

    /** Replaces the playlist; playback starts over at the first item. */
    public final void setMediaSourcesInternal(List sources) {
        releasePeriod();
        this.playlist.removeMediaSourceRange(0, this.playlist.holders.size());
        ArrayList holders = new ArrayList();
        for (Object source : sources) {
            holders.add(new RouteHolder((View2) source, false));
        }
        Timeline timeline = this.playlist.addMediaSources(0, holders, new Permutation().withInsertions(holders.size()));
        this.playbackInfo = this.playbackInfo.copyWithTimeline(timeline);
        if (timeline.isEmpty()) {
            this.playbackInfo = this.playbackInfo.copyWithNewPosition(PlaybackInfo.DUMMY_MEDIA_PERIOD_ID, 0, -9223372036854775807L, 0, 0, TrackGroupArray.EMPTY, this.playbackInfo.trackSelection, this.playbackInfo.metadataList);
        } else {
            moveToWindow(timeline.getFirstWindowIndex(false), 0, 4);
        }
        int state = this.playbackInfo.playbackState;
        if (state != 1) {
            this.playbackInfo = this.playbackInfo.copyWithPlaybackState(timeline.isEmpty() ? 4 : 2);
            scheduleWork(0);
        }
    }

    /**
     * Goes to a position in a window of the timeline: a new period, or a seek in the one playing.
     * Playing or ended, the player buffers again from there.
     */
    public final void moveToWindow(int windowIndex, long positionInWindowUs, int discontinuityReason) {
        Timeline timeline = this.playbackInfo.timeline;
        Window window = timeline.getWindow(windowIndex, this.scratchWindow);
        Object uid = timeline.getUidOfPeriod(window.firstPeriodIndex);
        long positionUs = Math.max(0, window.offsetUs) + positionInWindowUs;
        this.hasDiscontinuity = true;
        this.discontinuityReason = discontinuityReason;
        int state = this.playbackInfo.playbackState;
        if (state == 3 || state == 4) {
            stopRenderers();
            this.playbackInfo = this.playbackInfo.copyWithPlaybackState(2);
            scheduleWork(0);
        }
        // A seek stays in the period playing; playing on (an item repeated, say) reads it anew.
        if (discontinuityReason == 1 && this.period != null && uid.equals(this.playbackInfo.periodId.periodUid)) {
            seekInPeriod(positionUs);
            return;
        }
        releasePeriod();
        MediaPeriodId id = new MediaPeriodId(uid, this.nextWindowSequenceNumber++, -1);
        this.playbackInfo = this.playbackInfo.copyWithLoadingPeriodId(id).copyWithNewPosition(id, positionUs, positionUs, positionUs, 0, TrackGroupArray.EMPTY, this.playbackInfo.trackSelection, this.playbackInfo.metadataList);
        this.mediaClock.standaloneClock.resetPosition(positionUs);
    }

    /** Seeks the playing period; the renderers start over from the position it gives. */
    public final void seekInPeriod(long positionUs) {
        if (this.periodPrepared) {
            positionUs = this.period.seekToUs(positionUs);
            for (Renderer renderer : this.renderers) {
                if (renderer.state != 0) {
                    renderer.resetPosition(positionUs);
                    renderer.streamSet = true;
                }
            }
        }
        this.mediaClock.standaloneClock.resetPosition(positionUs);
        PlaybackInfo info = this.playbackInfo;
        this.playbackInfo = info.copyWithNewPosition(info.periodId, positionUs, positionUs, info.startPositionUs, 0, info.trackGroups, info.trackSelection, info.metadataList);
    }

    /** Creates the period of the current item and starts preparing it. */
    public final void createPeriod() {
        MediaPeriodId id = this.playbackInfo.periodId;
        Pair uid = (Pair) id.periodUid;
        RouteHolder holder = (RouteHolder) this.playlist.holdersById.get(uid.first);
        MediaPeriodId childId = id.withPeriodUid(uid.second);
        long positionUs = this.playbackInfo.positionUs;
        MediaPeriod period = holder.delegate.createPeriod(childId, this.allocator, positionUs);
        holder.listeners.add(childId);
        this.playlist.holdersByIdentity.put(period, holder);
        this.period = period;
        this.periodHolder = holder;
        this.childPeriodId = childId;
        this.periodPrepared = false;
        period.prepare(this, positionUs);
    }

    @Override
    public final void setObserver(MediaPeriod mediaPeriod) {
        this.handler.obtainMessage(8, mediaPeriod).sendToTarget();
    }

    @Override
    public final void onContinueLoadingRequested(PlaybackControl source) {
        this.handler.obtainMessage(9, source).sendToTarget();
    }

    /**
     * The period knows its tracks: each renderer gets the first track group of its type, and the
     * renderers with a track are enabled on the streams the period gives.
     */
    public final void onPeriodPrepared(MediaPeriod period) {
        if (period != this.period || this.periodPrepared) {
            return;
        }
        this.periodPrepared = true;
        TrackGroupArray groups = period.getTrackGroups();
        Renderer[] renderers = this.renderers;
        MediaRenderer[] selections = new MediaRenderer[renderers.length];
        boolean[] taken = new boolean[groups.length];
        for (int i = 0; i < renderers.length; i++) {
            for (int g = 0; g < groups.length; g++) {
                Options group = groups.get(g);
                if (!taken[g] && group.type == renderers[i].trackType) {
                    taken[g] = true;
                    selections[i] = new EmptyChunk(group.type, group, new int[]{0});
                    break;
                }
            }
        }
        SampleStream[] streams = new SampleStream[renderers.length];
        long positionUs = period.selectTracks(selections, new boolean[renderers.length], streams, new boolean[renderers.length], this.playbackInfo.positionUs);
        this.mediaClock.standaloneClock.resetPosition(positionUs);
        for (int i = 0; i < renderers.length; i++) {
            if (streams[i] != null) {
                Format[] formats = new Format[selections[i].length()];
                for (int f = 0; f < formats.length; f++) {
                    formats[f] = selections[i].peekTrack(f);
                }
                renderers[i].enable(formats, streams[i], positionUs, 0, 0);
                // One period at a time: no stream follows this one.
                renderers[i].streamSet = true;
                renderers[i].streamInfo = period;
                this.mediaClock.enableRenderer(renderers[i]);
            }
        }
        PlaybackInfo info = this.playbackInfo;
        this.playbackInfo = info.copyWithNewPosition(info.periodId, positionUs, positionUs, info.startPositionUs, 0, groups, info.trackSelection, info.metadataList);
        continueLoading();
        scheduleWork(0);
    }

    public final void continueLoading() {
        MediaPeriod period = this.period;
        if (period == null) {
            return;
        }
        MediaLoadDataBuilder loadingInfo = new MediaLoadDataBuilder(0);
        loadingInfo.timestamp = this.playbackInfo.positionUs;
        loadingInfo.scale = this.mediaClock.getPlaybackParameters().speed;
        loadingInfo.offset = -9223372036854775807L;
        if (!this.periodPrepared || period.getBufferedPositionUs() != Long.MIN_VALUE) {
            period.continueLoading(new SnapshotKey(loadingInfo));
        }
        boolean loading = period.isLoading();
        if (loading != this.playbackInfo.loading) {
            this.playbackInfo = this.playbackInfo.copyWithLoading(loading);
        }
    }

    /** One step of playback: load, render at the clock's position, and move the state on. */
    public final void doSomeWork() {
        int state = this.playbackInfo.playbackState;
        if (state == 1 || state == 4 || this.playbackInfo.timeline.isEmpty()) {
            return;
        }
        if (this.period == null) {
            createPeriod();
        }
        if (!this.periodPrepared) {
            this.period.maybeThrowPrepareError();
            scheduleWork(10);
            return;
        }
        continueLoading();
        long positionUs = this.mediaClock.getPositionUs();
        this.period.discardBuffer(positionUs);
        long elapsedRealtimeUs = SystemClock.elapsedRealtime() * 1000;
        boolean allReady = true;
        boolean allEnded = true;
        int enabled = 0;
        for (Renderer renderer : this.renderers) {
            if (renderer.state == 0) {
                continue;
            }
            enabled++;
            renderer.render(positionUs, elapsedRealtimeUs);
            boolean ended = renderer.isEnded();
            allEnded &= ended;
            if (!ended && !renderer.isReady()) {
                renderer.stream.maybeThrowError();
                allReady = false;
            }
        }
        PlaybackInfo info = this.playbackInfo;
        Period2 period = info.timeline.getPeriodByUid(info.periodId.periodUid, this.scratchPeriod);
        long durationUs = period.durationUs;
        boolean durationReached = durationUs != -9223372036854775807L && positionUs >= durationUs;
        // Without a renderer the clock alone plays the period, to its end when that is known; a
        // period of unknown length (once its source has said so) ends at once.
        boolean periodEnded = enabled > 0 ? allEnded : (durationUs == -9223372036854775807L ? !period.placeholder : durationReached);
        info.positionUs = Math.min(positionUs, durationUs == -9223372036854775807L ? positionUs : durationUs);
        info.positionUpdateTimeMs = SystemClock.elapsedRealtime();
        long bufferedUs = this.period.getBufferedPositionUs();
        info.bufferedPositionUs = bufferedUs == Long.MIN_VALUE ? (durationUs == -9223372036854775807L ? positionUs : durationUs) : bufferedUs;
        info.totalBufferedDurationUs = Math.max(0, info.bufferedPositionUs - info.positionUs);
        if (periodEnded && state == 3 && info.playWhenReady) {
            int next = info.timeline.getNextWindowIndex(period.windowIndex, this.repeatMode, false);
            if (next == -1) {
                stopRenderers();
                this.playbackInfo = this.playbackInfo.copyWithPlaybackState(4);
                return;
            }
            moveToWindow(next, 0, 0);
        } else if (state == 2 && (allReady || periodEnded)) {
            this.playbackInfo = this.playbackInfo.copyWithPlaybackState(3);
            if (this.playbackInfo.isPlaying()) {
                startRenderers();
            }
        } else if (state == 3 && !allReady && !periodEnded) {
            stopRenderers();
            this.playbackInfo = this.playbackInfo.copyWithEstimatedPosition().copyWithPlaybackState(2);
        }
        scheduleWork(this.playbackInfo.playbackState == 3 && !this.playbackInfo.playWhenReady ? 1000 : 10);
    }

    public final void startRenderers() {
        this.mediaClock.standaloneClock.start();
        for (Renderer renderer : this.renderers) {
            if (renderer.state == 1) {
                renderer.start();
            }
        }
    }

    public final void stopRenderers() {
        this.mediaClock.standaloneClock.stop();
        for (Renderer renderer : this.renderers) {
            if (renderer.state == 2) {
                renderer.pause();
            }
        }
    }

    /** Disables the renderers and gives the playing period back to its source. */
    public final void releasePeriod() {
        MediaPeriod period = this.period;
        if (period == null) {
            return;
        }
        stopRenderers();
        for (Renderer renderer : this.renderers) {
            if (renderer.state == 1) {
                renderer.disable();
            }
        }
        this.mediaClock.clock = null;
        this.mediaClock.activeHolder = null;
        RouteHolder holder = this.periodHolder;
        holder.delegate.releasePeriod(period);
        holder.listeners.remove(this.childPeriodId);
        this.playlist.holdersByIdentity.remove(period);
        this.playlist.maybeReleaseHolder(holder);
        this.period = null;
        this.periodHolder = null;
        this.childPeriodId = null;
        this.periodPrepared = false;
    }

    /** Goes idle, keeping the playlist and the position. */
    public final void stopInternal() {
        this.playbackInfo = this.playbackInfo.copyWithEstimatedPosition();
        releasePeriod();
        this.handler.removeMessages(2);
        this.playbackInfo = this.playbackInfo.copyWithPlaybackState(1).copyWithLoading(false).copyWithPlaybackError(null);
    }

    public final void releaseInternal() {
        releasePeriod();
        this.handler.removeMessages(2);
        this.playlist.removeMediaSourceRange(0, this.playlist.holders.size());
    }

    /**
     * Delivers the message on its own looper: here when that is the playback thread, else posted
     * there (a stopped looper drops it and wakes the waiters).
     */
    public final void sendMessage(PlayerMessage message) {
        Looper looper = message.looper;
        if (looper == this.playbackThread.getLooper()) {
            try {
                message.target.handleMessage(message.type, message.payload);
            } catch (Message2 e) {
                CloseableUtils.logError("ExoPlayerImplInternal", "Unexpected error delivering message.", e);
            } finally {
                message.markAsProcessed(true);
            }
            return;
        }
        if (!looper.getThread().isAlive()) {
            CloseableUtils.logWarning("TAG", "Trying to send message on a dead thread.");
            message.markAsProcessed(false);
            return;
        }
        new Handler(looper).post(new SessionCloseTask(message, (byte) 17));
    }

    /** Ends the playback thread once the messages already sent to it are handled. */
    public final synchronized void release() {
        if (this.released) {
            return;
        }
        this.released = true;
        this.handler.sendEmptyMessage(7);
        this.playbackThread.quitSafely();
    }

    @Override
    public final void onFrameAboutToRender(long presentationTimeUs, long releaseTimeNs, Format format, MediaFormat mediaFormat) {
        FormatListener listener = this.frameListener;
        if (listener != null) {
            listener.onFrameAboutToRender(presentationTimeUs, releaseTimeNs, format, mediaFormat);
        }
    }
}
