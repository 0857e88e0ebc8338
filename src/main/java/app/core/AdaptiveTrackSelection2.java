/*
 * Selects a track by usable bandwidth and decides how much of the loaded queue to keep. The raw
 * estimate from bandwidthSource is reduced, divided by playbackSpeed and mapped through optional
 * checkpoints, and the first non-excluded format whose bitrate fits is chosen. updateSelectedTrack
 * damps switches using the buffered duration. evaluateQueueSize finds the first queued chunk from
 * which the queue may be dropped in favour of the ideal format. Both share selectedIndex, reason,
 * playbackSpeed and the last evaluated chunk, and resetEvaluation and clearLastChunk clear that
 * chunk.
 */
package app.core;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

// Picks a track by estimated bandwidth and decides how much of the queue to keep.
public final class AdaptiveTrackSelection2 extends ChunkSource {
    /**
     * Index into formats. It stays 0 until the first updateSelectedTrack.
     */
    public int selectedIndex;
    /**
     * Tail chunk seen by the last evaluateQueueSize, so an unchanged tail can skip re-evaluation.
     */
    public LoadedChunk lastSelectedFormat;
    public final TransferListener bandwidthSource;
    /**
     * These three thresholds are compared with bufferedDurationUs and with chunk start offsets, so
     * they use the same units as those values.
     */
    public final long minDurationForQualityIncreaseMs;
    public final long maxDurationForQualityDecreaseMs;
    public final long minDurationToRetainAfterDiscardMs;
    /**
     * A queued chunk is discardable only when its width is at most 1279 and its height at most
     * 719, both known rather than -1.
     */
    public final short maxWidthForRetain;
    public final short maxHeightForRetain;
    /**
     * Only 70% of the raw bandwidth estimate counts as usable.
     */
    public final float bandwidthFraction;
    /**
     * Share of the available duration, minus one chunk, allowed toward the increase threshold.
     */
    public final float playbackSpeedFactor;
    public final ImmutableList checkpoints;
    public final Clock clock;
    public float playbackSpeed;
    /**
     * 0 until the first update, 1 after the initial pick, 3 after an adaptive switch, and
     * otherwise copied from the last queued chunk.
     */
    public int reason;
    /**
     * -9223372036854775807L marks that no decision has been made. The chunk helpers use the same
     * value for an unknown time.
     */
    public long lastDecisionTimeMs;

    public AdaptiveTrackSelection2(Options group, int[] tracks, TransferListener bandwidthSource, ImmutableList checkpoints) {
        super(0, group, tracks);
        this.bandwidthSource = bandwidthSource;
        minDurationForQualityIncreaseMs = 10000000L;
        maxDurationForQualityDecreaseMs = 25000000L;
        minDurationToRetainAfterDiscardMs = 25000000L;
        maxWidthForRetain = 1279;
        maxHeightForRetain = 719;
        bandwidthFraction = 0.7F;
        playbackSpeedFactor = 0.75F;
        this.checkpoints = ImmutableList.copyOf(checkpoints);
        clock = Clock.DEFAULT;
        playbackSpeed = 1.0F;
        reason = 0;
        lastDecisionTimeMs = -9223372036854775807L;
    }

    /**
     * Each non-null sink at index i receives the total of all values and values[i]. For {3, 5},
     * the sinks get (8, 3) and (8, 5). The values array must be at least as long as the list.
     */
    public static void notifyElapsed(ArrayList arrayList, long[] values) {
        long total = 0L;
        for (long value : values) {
            total += value;
        }
        for (int i = 0; i < arrayList.size(); i++) {
            Builder timeSink = (Builder) arrayList.get(i);
            if (timeSink != null) {
                timeSink.add(new LongPair(total, values[i]));
            }
        }
    }

    /**
     * End minus start of the last chunk. If the list is empty or either time is unknown, the
     * unknown marker is returned.
     */
    public static long lastChunkDuration(List list) {
        if (!list.isEmpty()) {
            LoadedChunk chunk = (LoadedChunk) CloseableUtils.last(list);
            long startTimeUs = chunk.startTimeUs;
            if (startTimeUs != -9223372036854775807L) {
                long endTimeUs = chunk.endTimeUs;
                if (endTimeUs != -9223372036854775807L) {
                    return endTimeUs - startTimeUs;
                }
            }
        }
        return -9223372036854775807L;
    }

    @Override
    public final void resetEvaluation() {
        lastDecisionTimeMs = -9223372036854775807L;
        lastSelectedFormat = null;
    }

    @Override
    public final int evaluateQueueSize(long playbackPositionUs, List list) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long lastDecisionTimeMs = this.lastDecisionTimeMs;
        // Within 1000 ms of the previous decision, with an empty queue or an unchanged tail chunk,
        // the whole queue is kept without re-evaluating.
        if (lastDecisionTimeMs != -9223372036854775807L && elapsedRealtime - lastDecisionTimeMs < 1000L
                && (list.isEmpty() || ((LoadedChunk) CloseableUtils.last(list)).equals(lastSelectedFormat))) {
            return list.size();
        }
        this.lastDecisionTimeMs = elapsedRealtime;
        lastSelectedFormat = list.isEmpty() ? null : (LoadedChunk) CloseableUtils.last(list);
        if (list.isEmpty()) {
            return 0;
        }
        int size = list.size();
        // Start of the last chunk relative to the playback position, scaled by playbackSpeed. If
        // even this is under the retain minimum, no chunk qualifies and the whole queue is kept.
        long lastChunkOffset = MediaUtil.scaleDuration(((LoadedChunk) list.get(size - 1)).startTimeUs - playbackPositionUs, playbackSpeed);
        long minDurationToRetain = this.minDurationToRetainAfterDiscardMs;
        if (lastChunkOffset >= minDurationToRetain) {
            lastChunkDuration(list);
            int idealIndex = selectQualityIndex(elapsedRealtime, getBandwidthEstimate());
            Format idealFormat = this.formats[idealIndex];
            // Returns the first chunk far enough ahead whose format has a lower bitrate than the
            // ideal, fits within 1279x719 and is shorter than the ideal. The queue is cut from
            // that index. If none matches, size keeps everything.
            for (int i = 0; i < size; i++) {
                LoadedChunk chunk = (LoadedChunk) list.get(i);
                Format format = chunk.format;
                if (MediaUtil.scaleDuration(chunk.startTimeUs - playbackPositionUs, playbackSpeed) >= minDurationToRetain && format.bitrate < idealFormat.bitrate) {
                    int height = format.height;
                    if (height != -1 && height <= maxHeightForRetain) {
                        int width = format.width;
                        if (width != -1 && width <= this.maxWidthForRetain && height < idealFormat.height) {
                            return i;
                        }
                    }
                }
            }
        }
        return size;
    }

    @Override
    public final void clearLastChunk() {
        this.lastSelectedFormat = null;
    }

    @Override
    public final int getSelectionReason() {
        return this.reason;
    }

    @Override
    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    public final void setPlaybackSpeed(float speed) {
        this.playbackSpeed = speed;
    }

    @Override
    public final Object getSelectionData() {
        return null;
    }

    @Override
    public final void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs, List list, Sequence[] cursors) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int currentIndex = this.selectedIndex;
        long chunkDuration;
        // The chunk duration comes from the cursor at selectedIndex if it has a next chunk, or
        // else the first cursor that does. Failing both, it is the last queued chunk's duration.
        if (currentIndex >= cursors.length || !cursors[currentIndex].next()) {
            int c = 0;
            while (true) {
                if (c >= cursors.length) {
                    chunkDuration = lastChunkDuration(list);
                    break;
                }
                Sequence cursor = cursors[c];
                if (cursor.next()) {
                    chunkDuration = cursor.current() - cursor.limit();
                    break;
                }
                c++;
            }
        } else {
            Sequence cursor = cursors[this.selectedIndex];
            chunkDuration = cursor.current() - cursor.limit();
        }
        long bandwidthEstimate = getBandwidthEstimate();
        int newReason = this.reason;
        // Only on the first call, the track is picked straight from bandwidth with no damping, and
        // reason becomes 1.
        if (newReason == 0) {
            this.reason = 1;
            this.selectedIndex = selectQualityIndex(elapsedRealtime, bandwidthEstimate);
            return;
        }
        int previousIndex = this.selectedIndex;
        int queueFormatIndex = -1;
        // An identity match against formats finds the track the last queued chunk used. That track
        // and its chunk's reason then stand in for the current selection.
        if (!list.isEmpty()) {
            Format format = ((LoadedChunk) CloseableUtils.last(list)).format;
            for (int i = 0; i < length; i++) {
                if (this.formats[i] == format) {
                    queueFormatIndex = i;
                    break;
                }
            }
        }
        if (queueFormatIndex != -1) {
            newReason = ((LoadedChunk) CloseableUtils.last(list)).trackSelectionReason;
            previousIndex = queueFormatIndex;
        }
        int newIndex = selectQualityIndex(elapsedRealtime, bandwidthEstimate);
        // When the previous track is excluded, the new pick is taken without damping.
        if (newIndex != previousIndex && !isExcluded(previousIndex, elapsedRealtime)) {
            long minDurationForIncrease = this.minDurationForQualityIncreaseMs;
            // With availableDurationUs of 20000000 and a chunk of 4000000: (20000000 - 4000000) ×
            // 0.75 = 12000000, capped at 10000000. An unknown available duration uses the cap
            // directly.
            long increaseThreshold = availableDurationUs != -9223372036854775807L
                    ? Math.min((long) ((chunkDuration != -9223372036854775807L ? availableDurationUs - chunkDuration : availableDurationUs) * playbackSpeedFactor), minDurationForIncrease)
                    : minDurationForIncrease;
            // Keep the current track when the buffer is too short to go up or long enough not to go down.
            if (newIndex < previousIndex && bufferedDurationUs < increaseThreshold || newIndex > previousIndex && bufferedDurationUs >= maxDurationForQualityDecreaseMs) {
                newIndex = previousIndex;
            }
        }
        // Reason 3 records an adaptive switch. An unchanged index keeps the queued chunk's or
        // current reason.
        this.reason = newIndex != previousIndex ? 3 : newReason;
        this.selectedIndex = newIndex;
    }

    /**
     * Tracks are tried in order, and the first non-excluded one with bitrate at or below the
     * estimate wins. If none fits, the last non-excluded track is returned, or 0 when all are
     * excluded. A nowMs of Long.MIN_VALUE skips the exclusion test.
     */
    public final int selectQualityIndex(long nowMs, long effectiveBitrate) {
        int fallback = 0;
        for (int i = 0; i < this.length; i++) {
            if (nowMs == Long.MIN_VALUE || !isExcluded(i, nowMs)) {
                if (this.formats[i].bitrate <= effectiveBitrate) {
                    return i;
                }
                fallback = i;
            }
        }
        return fallback;
    }

    public final long getBandwidthEstimate() {
        // A raw 10000000 becomes 7000000 at speed 1.0 and 3500000 at speed 2.0.
        long estimate = (long) ((long) (bandwidthSource.getBitrateEstimate() * bandwidthFraction) / playbackSpeed);
        ImmutableList checkpoints = this.checkpoints;
        if (checkpoints.isEmpty()) {
            return estimate;
        }
        int i = 1;
        // Finds the first checkpoint from index 1 whose low reaches the estimate, stopping at the
        // last checkpoint.
        while (i < checkpoints.size() - 1 && ((LongPair) checkpoints.get(i)).low < estimate) {
            i++;
        }
        // Interpolate linearly between the two surrounding checkpoints.
        LongPair previous = (LongPair) checkpoints.get(i - 1);
        LongPair next = (LongPair) checkpoints.get(i);
        long previousLow = previous.low;
        // With checkpoints (0,0), (1000,800) and (2000,1800), an estimate of 1500 gives fraction
        // 0.5 and a result of 800 + 500 = 1300. An estimate past the last low extrapolates beyond
        // its high.
        float fraction = (float) (estimate - previousLow) / (next.low - previousLow);
        long previousHigh = previous.high;
        return previousHigh + (long) (fraction * (next.high - previousHigh));
    }
}
