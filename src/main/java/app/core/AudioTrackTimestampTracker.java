/*
 * Pairs an AudioTrack with one reusable AudioTimestamp. The frame-position counters start at zero
 * and hasTimestamp starts at false.
 */
package app.core;

import android.media.AudioTimestamp;
import android.media.AudioTrack;

public final class AudioTrackTimestampTracker {
    public final AudioTrack track;
    public final AudioTimestamp timestamp;
    public long lastNanoTime;
    public long lastPositionFrames;
    public long pausedPositionFrames;
    public long basePositionFrames;
    public boolean hasTimestamp;

    public AudioTrackTimestampTracker(final AudioTrack track) {
        this.track = track;
        this.timestamp = new AudioTimestamp();
    }



}
