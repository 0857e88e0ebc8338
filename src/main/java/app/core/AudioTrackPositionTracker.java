/*
 * Estimates how far an AudioTrack has played, in frames and microseconds. It polls the track's
 * 32-bit playback head and extends it to 64 bits, and while pauseTimeUs is set it uses a
 * time-based estimate instead. getPlayheadPositionFrames is the core reader; getPendingDurationUs
 * and getCurrentTimeUs build on it and on shared fields such as sampleRate, playbackSpeed,
 * pauseTimeUs and stoppedPositionUs. maybeNotifyResume reports once when a marked position is
 * passed, and reset clears part of the state. Many fields start at the sentinel
 * -9223372036854775807L, which the checks below compare against.
 */
package app.core;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.os.SystemClock;

import java.lang.reflect.Method;
import java.math.RoundingMode;

/** Tracks the playback position of an {@link AudioTrack}. */
public final class AudioTrackPositionTracker {

  public final AudioSinkOwner owner;
  public final Clock clock;
  public final int sampleRate;
  public final long outputLatencyUs;
  public final AudioPositionTracker timestampPoller;
  public final AudioTrack audioTrack;
  public final boolean isPassthrough;

  public Method getLatencyMethod;
  public long lastLatencyCheckUs;

  public long lastPlayheadPosition;
  public long lastPositionUs;
  public long wrappedPosition;
  public int lastPlayState;
  public long lastPlaybackCheckTimeMs;
  public long wrapCount;
  public boolean pendingWrap;
  public long framesOffset;
  public long lastSampleTimeUs;

  public int state;
  public long pauseTimeUs;
  public long stoppedPositionUs;

  public long forceResyncUs;
  public long stuckStartTimeMs;

  public long pendingStopUs;

  public long positionOffsetFrames;

  public float playbackSpeed;
  public long speedChangeTimeUs;

  public final long[] latencySamples;

  public AudioTrackPositionTracker(AudioSinkOwner owner, Clock clock, AudioTrack audioTrack, int encoding, int outputSampleRate, int outputBufferSize) {
    this.owner = owner;
    this.clock = clock;
    this.audioTrack = audioTrack;
    try {
      // The reflective lookup may fail, leaving getLatencyMethod null.
      getLatencyMethod = AudioTrack.class.getMethod("getLatency");
    } catch (NoSuchMethodException e) {
      // There's no guarantee this method exists. Do nothing.
    }
    lastLatencyCheckUs = -9223372036854775807L;
    this.latencySamples = new long[10];

    forceResyncUs = -9223372036854775807L;
    timestampPoller = new AudioPositionTracker(audioTrack, owner);
    sampleRate = audioTrack.getSampleRate();
    // isPassthrough comes from Util.isEncodingLinearPcm(encoding); only when it is true is
    // outputLatencyUs computed from the buffer size, otherwise it holds the sentinel.
    isPassthrough = Util.isEncodingLinearPcm(encoding);

    if(isPassthrough) {
      // The buffer size in bytes divided by the frame size gives frames, which Util.framesToDurationUs combines
      // with sampleRate to give outputLatencyUs.
      int framesPerBuffer = outputBufferSize / pcmFrameSize(audioTrack);
      outputLatencyUs = Util.framesToDurationUs(sampleRate, framesPerBuffer);
    }
    else {
      outputLatencyUs = -9223372036854775807L;
    }

    lastPlayheadPosition = 0;
    wrapCount = 0;
    pendingWrap = false;
    wrappedPosition = 0;
    pauseTimeUs = -9223372036854775807L;
    stuckStartTimeMs = -9223372036854775807L;
    pendingStopUs = 0;
    positionOffsetFrames = 0;
    playbackSpeed = 1.0f;
    speedChangeTimeUs = -9223372036854775807L;
  }

  private static int pcmFrameSize(AudioTrack track) {
    int bytesPerSample;
    switch (track.getAudioFormat()) {
      case AudioFormat.ENCODING_PCM_8BIT: bytesPerSample = 1; break;
      case AudioFormat.ENCODING_PCM_24BIT_PACKED: bytesPerSample = 3; break;
      case AudioFormat.ENCODING_PCM_FLOAT:
      case AudioFormat.ENCODING_PCM_32BIT: bytesPerSample = 4; break;
      default: bytesPerSample = 2; break;
    }
    return bytesPerSample * track.getChannelCount();
  }

  /**
   * Returns the position of the playback head, in frames.
   *
   * @see AudioTrack#getPlaybackHeadPosition()
   */
  public long getPlayheadPositionFrames() {
    // While pauseTimeUs is set, the track is not polled; the value is estimated from elapsed time
    // through getCurrentTimeUs and capped at lastPositionUs.
    if (pauseTimeUs != -9223372036854775807L) {
      long currentTimeUs = getCurrentTimeUs();
      return Math.min(lastPositionUs, currentTimeUs);
    }

    // Poll the track at most every 5 ms; otherwise return the cached value.
    long nowMs = SystemClock.elapsedRealtime();
    if (nowMs - lastPlaybackCheckTimeMs >= 5L) {
      int playState = audioTrack.getPlayState();
      update:
      if (playState != AudioTrack.PLAYSTATE_STOPPED) {
        // The mask reads the head position as an unsigned 32-bit count, so values past 2^31 stay
        // positive.
        long rawPlaybackHeadPosition = 0xFFFFFFFFL & audioTrack.getPlaybackHeadPosition();
        // The stuck-at-zero handling applies only on API 29 and below; on newer versions
        // stuckStartTimeMs is left unchanged.
        if (Build.VERSION.SDK_INT <= 29) {
          if (rawPlaybackHeadPosition == 0 && lastPlayheadPosition > 0 && playState == AudioTrack.PLAYSTATE_PLAYING) {
            // The head position can get stuck at zero while the track reports playing; keep the
            // old position and remember when this started.
            if (stuckStartTimeMs == -9223372036854775807L) {
              stuckStartTimeMs = nowMs;
            }
            // Leaving the labelled block skips the wrap check and keeps lastPlayheadPosition, but
            // lastPlaybackCheckTimeMs is still updated below.
            break update;
          } else {
            stuckStartTimeMs = -9223372036854775807L;
          }
        }

        if(lastPlayheadPosition > rawPlaybackHeadPosition) {
          // The value must have wrapped around.
          if (pendingWrap) {
            // With pendingWrap set, the wrap is folded into wrappedPosition by adding the old head
            // value; otherwise wrapCount grows, and each count adds 2^32 frames to the result.
            wrappedPosition += lastPlayheadPosition;
            pendingWrap = false;
          } else {
            wrapCount++;
          }
        }

        lastPlayheadPosition = rawPlaybackHeadPosition;
      }
      lastPlaybackCheckTimeMs = nowMs;
    }
    // Example: a head of 100 after one counted wrap, with wrappedPosition 0, gives 100 + 0 +
    // 4294967296.
    return lastPlayheadPosition + wrappedPosition + (wrapCount << 32);
  }

  public long getPendingDurationUs(long writtenFrames) {
    long currentWritePositionUs;

    // In state 0 the position comes from the track, or from the time estimate while paused,
    // converted with Util.framesToDurationUs. In any other state it is writtenFrames plus framesOffset, scaled by
    // playbackSpeed.
    if(state == 0) {
      if(pauseTimeUs != -9223372036854775807L) {
        currentWritePositionUs = Util.framesToDurationUs(sampleRate, getCurrentTimeUs());
      }
      else {
        currentWritePositionUs = Util.framesToDurationUs(sampleRate, getPlayheadPositionFrames());
      }
    }
    else {
      currentWritePositionUs = Util.getMediaDurationForPlayoutDuration(writtenFrames + framesOffset, playbackSpeed);
    }

    long duration = currentWritePositionUs - positionOffsetFrames;
    // Negative values are clamped to zero, and while paused the result is also capped at the value
    // converted from lastPositionUs.
    duration = Math.max(0L, duration);

    if(pauseTimeUs != -9223372036854775807L) {
      long endOfPreviousPlayPositionUs = Util.framesToDurationUs(sampleRate, lastPositionUs);
      duration = Math.min(endOfPreviousPlayPositionUs, duration);
    }

    return duration;
  }

  public long getCurrentTimeUs() {
    // While paused the position does not advance.
    if(audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
      return stoppedPositionUs;
    }

    // The time since pauseTimeUs is scaled from playout to media time by playbackSpeed, then
    // converted to frames at sampleRate, rounding up; e.g. 10000 us of media time at 48000 Hz
    // gives 480 frames added to stoppedPositionUs.
    long nowUs = Util.msToUs(SystemClock.elapsedRealtime());

    long playingTimeUs = nowUs - pauseTimeUs;
    playingTimeUs = Util.getMediaDurationForPlayoutDuration(playingTimeUs, playbackSpeed);

    // Frames played since pauseTimeUs, rounded up.
    long playedFrames = Util.scaleLargeValue(playingTimeUs, sampleRate, 1000000L, RoundingMode.UP);
    long playingPositionUs = stoppedPositionUs + playedFrames;
    return playingPositionUs;
  }

  /**
   * Once the position passes speedChangeTimeUs, sends an event with the wall-clock time at which
   * that point was reached.
   */
  public void maybeNotifyResume(long playbackPosition) {
    // Fires at most once per mark: speedChangeTimeUs returns to the sentinel before the event is
    // sent, so later calls do nothing until the mark is set again.
    if (speedChangeTimeUs != -9223372036854775807L && playbackPosition >= speedChangeTimeUs) {
      long deltaFromChange = playbackPosition - speedChangeTimeUs;
      long wrappedDeltaMs = Util.usToMs(Util.getPlayoutDurationForMediaDuration(deltaFromChange, playbackSpeed));
      // Subtracts the time already played past the mark, converted to playout time at
      // playbackSpeed, from the current wall-clock time to get the moment the mark was reached.
      long bufferLengthMs = System.currentTimeMillis() - wrappedDeltaMs;

      speedChangeTimeUs = -9223372036854775807L;

      PlaybackHandler playbackHandler = ((SinkListenerImpl) owner.listener).playbackHandler;

      // The event is sent only from the handler's own thread; on any other thread it is dropped,
      // even though the mark has already been cleared.
      if(Thread.currentThread() == playbackHandler.thread) {
        playbackHandler.sendEvent(-1, new ProgressUpdater(bufferLengthMs));
      }
    }
  }

  /**
   * Clears the write-side state and the resync and latency timestamps; the playhead wrap counters
   * and pauseTimeUs are left untouched.
   */
  public void reset() {
    framesOffset = 0;
    state = 0;
    lastPlayState = 0;
    lastSampleTimeUs = 0;
    forceResyncUs = -9223372036854775807L;
    lastLatencyCheckUs = -9223372036854775807L;
  }

}
