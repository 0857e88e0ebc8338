// Base of a track selection: tracks of one group, ordered by descending bitrate, with the time until which each is excluded.
package app.core;

import java.util.Arrays;
import java.util.List;

public abstract class ChunkSource implements MediaRenderer {
    public final int type;
    public final Options group;
    /** The number of selected tracks. */
    public final int length;
    /** Indices into group of the selected tracks, highest bitrate first. */
    public final int[] tracks;
    /** The selected tracks' formats, in the order of tracks. */
    public final Format[] formats;
    /** Per track, the elapsedRealtime until which it may not be chosen; 0 when never excluded. */
    public final long[] excludeUntilTimes;

    public ChunkSource(int type, Options group, int... tracks) {
        this.type = type;
        this.group = group;
        this.length = tracks.length;
        Format[] formats = new Format[this.length];
        for (int i = 0; i < this.length; i++) {
            formats[i] = group.formats[tracks[i]];
        }
        // Highest bitrate first; equal bitrates keep the order they were given in.
        Arrays.sort(formats, (first, second) -> Integer.compare(second.bitrate, first.bitrate));
        this.formats = formats;
        this.tracks = new int[this.length];
        for (int i = 0; i < this.length; i++) {
            this.tracks[i] = indexInGroup(group, formats[i]);
        }
        this.excludeUntilTimes = new long[this.length];
    }

    private static int indexInGroup(Options group, Format format) {
        for (int i = 0; i < group.formats.length; i++) {
            if (group.formats[i] == format) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final Options getTrackGroup() {
        return this.group;
    }

    @Override
    public final int length() {
        return this.length;
    }

    @Override
    public final Format peekTrack(int index) {
        return this.formats[index];
    }

    @Override
    public final Format currentTrack() {
        return this.formats[getSelectedIndex()];
    }

    /** Whether track index (into formats) is still excluded at nowMs. */
    public final boolean isExcluded(int index, long nowMs) {
        return this.excludeUntilTimes[index] > nowMs;
    }

    public abstract int getSelectedIndex();

    public abstract int getSelectionReason();

    public abstract Object getSelectionData();

    /** Chooses the track for the next chunk from the buffered state, the queue and the cursors of the upcoming chunks. */
    public abstract void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs,
                                             List queue, Sequence[] cursors);

    /** How many of the queued chunks to keep; this base keeps them all. */
    public int evaluateQueueSize(long playbackPositionUs, List queue) {
        return queue.size();
    }

    /** Forgets any state kept between queue evaluations. */
    public void resetEvaluation() {
    }

    /** Forgets the last chunk evaluated. */
    public void clearLastChunk() {
    }

    public void setPlaybackSpeed(float speed) {
    }
}
