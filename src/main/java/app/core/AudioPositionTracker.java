/*
 * Keeps frame-position bookkeeping for one AudioTrack and picks an update interval from a small
 * state code. The sample rate is read once at construction. The constructor then calls
 * setState(0), which resets every counter, so a new tracker starts at frame 0 with lastUpdateTime
 * set to the current monotonic time in microseconds.
 */
package app.core;

import android.media.AudioTrack;

public final class AudioPositionTracker {
    public final AudioSinkOwner listener;
    public final int sampleRate;
    public final AudioTrackTimestampTracker timestamp;
    public long framePosition;
    public long lastFramePosition;
    public long lastSampleTime;
    public long lastUpdateTime;
    public int intervalUs;
    public byte state;

    public AudioPositionTracker(AudioTrack track, AudioSinkOwner listener) {
        timestamp = new AudioTrackTimestampTracker(track);
        this.sampleRate = track.getSampleRate();
        this.listener = listener;
        setState(0);
    }

    /**
     * The byte is stored before the code is checked, so an unknown code is kept even when
     * throwUnsupported is reached. Only state 0 clears the positions; states 1 to 4 change just
     * intervalUs (1 gives 10000, 2 and 3 give 10000000, 4 gives 500000).
     */
    public final void setState(int state) {
        this.state = (byte) state;
        if (state == 0) {
            this.framePosition = 0L;
            this.lastFramePosition = -1L;
            this.lastSampleTime = -9223372036854775807L;
            this.lastUpdateTime = System.nanoTime() / 1000;
            this.intervalUs = 10000;
            return;
        }
        if (state != 1) {
            if (state == 2 || state == 3) {
                this.intervalUs = 10000000;
                return;
            } else if (state == 4) {
                this.intervalUs = 500000;
                return;
            } else {
                ProcessorFactory.throwUnsupported();
                return;
            }
        }
        this.intervalUs = 10000;
    }
}
