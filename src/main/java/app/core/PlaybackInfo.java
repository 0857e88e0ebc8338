/*
 * Immutable snapshot of player state: timeline, current and loading period ids, tracks, error,
 * play-when-ready flags, speed and positions. Each copyWith method builds a new instance that
 * changes one group of fields and carries the rest over. Four position fields are volatile and not
 * final, so they can change after construction and be read across threads. getEstimatedPositionUs
 * uses positionUs, its update time and playbackSpeed to extrapolate the position while isPlaying
 * holds.
 */
package app.core;

import android.os.SystemClock;

import java.util.List;

public final class PlaybackInfo {
    /**
     * createDummy uses this for both the current and the loading period; it wraps one Object
     * created when the class loads.
     */
    public static final MediaPeriodId DUMMY_MEDIA_PERIOD_ID = new MediaPeriodId(new Object());

    public final Timeline timeline;

    public final TrackSelectorResult trackSelection;

    public final MediaPeriodId loadingPeriodId;

    public final Message2 playbackError;

    public final List metadataList;

    public final MediaPeriodId periodId;

    public final TrackGroupArray trackGroups;

    public final int suppressionReason;

    public final PlaybackSpeed playbackSpeed;

    public volatile long bufferedPositionUs;

    public volatile long positionUs;

    /**
     * The elapsedRealtime value, in milliseconds, at which positionUs was last set;
     * getEstimatedPositionUs extrapolates from it.
     */
    public volatile long positionUpdateTimeMs;

    public final long startPositionUs;

    public volatile long totalBufferedDurationUs;

    public final int playbackState;

    public final boolean offloadSleeping;

    public final long contentPositionUs;

    public final boolean loading;

    public final int playWhenReadyReason;

    public final boolean playWhenReady;

    public PlaybackInfo(Timeline timeline, MediaPeriodId periodId, long contentPositionUs, long startPositionUs, int playbackState, Message2 playbackError, boolean loading, TrackGroupArray trackGroups, TrackSelectorResult trackSelection, List metadataList, MediaPeriodId loadingPeriodId, boolean playWhenReady, int playWhenReadyReason, int suppressionReason, PlaybackSpeed playbackSpeed, long bufferedPositionUs, long totalBufferedDurationUs, long positionUs, long positionUpdateTimeMs, boolean offloadSleeping) {
        this.timeline = timeline;
        this.periodId = periodId;
        this.contentPositionUs = contentPositionUs;
        this.startPositionUs = startPositionUs;
        this.playbackState = playbackState;
        this.playbackError = playbackError;
        this.loading = loading;
        this.trackGroups = trackGroups;
        this.trackSelection = trackSelection;
        this.metadataList = metadataList;
        this.loadingPeriodId = loadingPeriodId;
        this.playWhenReady = playWhenReady;
        this.playWhenReadyReason = playWhenReadyReason;
        this.suppressionReason = suppressionReason;
        this.playbackSpeed = playbackSpeed;
        this.bufferedPositionUs = bufferedPositionUs;
        this.totalBufferedDurationUs = totalBufferedDurationUs;
        this.positionUs = positionUs;
        this.positionUpdateTimeMs = positionUpdateTimeMs;
        this.offloadSleeping = offloadSleeping;
    }

    public static PlaybackInfo createDummy(TrackSelectorResult trackSelection) {
        // Initial empty state with an empty timeline and track groups, dummy period ids, content
        // position -9223372036854775807, playback state 1, no loading, playWhenReady false,
        // default speed and zero positions; only the track selection is supplied.
        return new PlaybackInfo(Timeline.EMPTY, DUMMY_MEDIA_PERIOD_ID, -9223372036854775807L, 0, 1, null, false, TrackGroupArray.EMPTY, trackSelection, ImmutableArrayList.EMPTY, DUMMY_MEDIA_PERIOD_ID, false, 1, 0, PlaybackSpeed.DEFAULT, 0, 0, 0, 0, false);
    }

    public final PlaybackInfo copyWithEstimatedPosition() {
        // Freezes the current estimate into positionUs and stamps the update time with now, so
        // later estimates extrapolate from this moment.
        return new PlaybackInfo(this.timeline, this.periodId, this.contentPositionUs, this.startPositionUs, this.playbackState, this.playbackError, this.loading, this.trackGroups, this.trackSelection, this.metadataList, this.loadingPeriodId, this.playWhenReady, this.playWhenReadyReason, this.suppressionReason, this.playbackSpeed, this.bufferedPositionUs, this.totalBufferedDurationUs, getEstimatedPositionUs(), SystemClock.elapsedRealtime(), this.offloadSleeping);
    }

    public final PlaybackInfo copyWithLoading(boolean loading) {
        return new PlaybackInfo(this.timeline, this.periodId, this.contentPositionUs, this.startPositionUs, this.playbackState, this.playbackError, loading, this.trackGroups, this.trackSelection, this.metadataList, this.loadingPeriodId, this.playWhenReady, this.playWhenReadyReason, this.suppressionReason, this.playbackSpeed, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUs, this.positionUpdateTimeMs, this.offloadSleeping);
    }

    public final PlaybackInfo copyWithLoadingPeriodId(MediaPeriodId loadingPeriodId) {
        return new PlaybackInfo(this.timeline, this.periodId, this.contentPositionUs, this.startPositionUs, this.playbackState, this.playbackError, this.loading, this.trackGroups, this.trackSelection, this.metadataList, loadingPeriodId, this.playWhenReady, this.playWhenReadyReason, this.suppressionReason, this.playbackSpeed, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUs, this.positionUpdateTimeMs, this.offloadSleeping);
    }

    /**
     * Replaces the period together with its positions, tracks and metadata, and stamps
     * positionUpdateTimeMs with now because positionUs was just set; bufferedPositionUs is kept
     * from this instance.
     */
    public final PlaybackInfo copyWithNewPosition(MediaPeriodId periodId, long positionUs, long contentPositionUs, long startPositionUs, long totalBufferedDurationUs, TrackGroupArray trackGroups, TrackSelectorResult trackSelection, List metadataList) {
        return new PlaybackInfo(this.timeline, periodId, contentPositionUs, startPositionUs, this.playbackState, this.playbackError, this.loading, trackGroups, trackSelection, metadataList, this.loadingPeriodId, this.playWhenReady, this.playWhenReadyReason, this.suppressionReason, this.playbackSpeed, this.bufferedPositionUs, totalBufferedDurationUs, positionUs, SystemClock.elapsedRealtime(), this.offloadSleeping);
    }

    /**
     * Keeps positionUs and its update time, so if this copy starts playing, the estimate
     * extrapolates from the stored update time.
     */
    public final PlaybackInfo copyWithPlayWhenReady(int playWhenReadyReason, int suppressionReason, boolean playWhenReady) {
        return new PlaybackInfo(this.timeline, this.periodId, this.contentPositionUs, this.startPositionUs, this.playbackState, this.playbackError, this.loading, this.trackGroups, this.trackSelection, this.metadataList, this.loadingPeriodId, playWhenReady, playWhenReadyReason, suppressionReason, this.playbackSpeed, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUs, this.positionUpdateTimeMs, this.offloadSleeping);
    }

    public final PlaybackInfo copyWithPlaybackError(Message2 playbackError) {
        return new PlaybackInfo(this.timeline, this.periodId, this.contentPositionUs, this.startPositionUs, this.playbackState, playbackError, this.loading, this.trackGroups, this.trackSelection, this.metadataList, this.loadingPeriodId, this.playWhenReady, this.playWhenReadyReason, this.suppressionReason, this.playbackSpeed, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUs, this.positionUpdateTimeMs, this.offloadSleeping);
    }

    public final PlaybackInfo copyWithPlaybackState(int playbackState) {
        return new PlaybackInfo(this.timeline, this.periodId, this.contentPositionUs, this.startPositionUs, playbackState, this.playbackError, this.loading, this.trackGroups, this.trackSelection, this.metadataList, this.loadingPeriodId, this.playWhenReady, this.playWhenReadyReason, this.suppressionReason, this.playbackSpeed, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUs, this.positionUpdateTimeMs, this.offloadSleeping);
    }

    public final PlaybackInfo copyWithOffloadSleeping(boolean z) {
        return new PlaybackInfo(this.timeline, this.periodId, this.contentPositionUs, this.startPositionUs, this.playbackState, this.playbackError, this.loading, this.trackGroups, this.trackSelection, this.metadataList, this.loadingPeriodId, this.playWhenReady, this.playWhenReadyReason, this.suppressionReason, this.playbackSpeed, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUs, this.positionUpdateTimeMs, z);
    }

    public final PlaybackInfo copyWithTimeline(Timeline timeline) {
        return new PlaybackInfo(timeline, this.periodId, this.contentPositionUs, this.startPositionUs, this.playbackState, this.playbackError, this.loading, this.trackGroups, this.trackSelection, this.metadataList, this.loadingPeriodId, this.playWhenReady, this.playWhenReadyReason, this.suppressionReason, this.playbackSpeed, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUs, this.positionUpdateTimeMs, this.offloadSleeping);
    }

    /**
     * While not playing, the stored position is returned unchanged.
     */
    public final long getEstimatedPositionUs() {
        if (!isPlaying()) {
            return this.positionUs;
        }
        long j;
        long j2;
        // Read both volatile values as a consistent pair.
        do {
            j = this.positionUpdateTimeMs;
            j2 = this.positionUs;
        } while (j != this.positionUpdateTimeMs);
        // Example: positionUs 5,000,000 stamped at 10,000 ms, now 10,500 ms, speed 2.0: 5,000 ms +
        // 500 × 2.0 = 6,000 ms, returned as 6,000,000 µs. The elapsed time times speed is computed
        // in float and truncated to long.
        return Util.msToUs(Util.usToMs(j2) + ((long) (((float) (SystemClock.elapsedRealtime() - j)) * this.playbackSpeed.speed)));
    }

    public final boolean isPlaying() {
        // State 3 alone is not enough: playWhenReady must be set and suppressionReason must be 0.
        return this.playbackState == 3 && this.playWhenReady && this.suppressionReason == 0;
    }
}
