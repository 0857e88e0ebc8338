/*
 * Collects the player's analytics events for the platform's media metrics (a PlaybackSession):
 * formats that became current per track type wait in pendingVideo/Audio/Text and the last error in
 * message until the end of an event batch, when onEvents reports them (and state changes) to the
 * session from the executor. Byte/packet totals, the stats per session key and the last load's
 * data type are kept for the playback metrics.
 */
package app.core;

import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackSession;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.concurrent.Executor;

public final class StatsContainer implements StatsEvent {
    public final PlaybackSession reporter;
    public final Executor executor;
    public final SessionTable sessions = new SessionTable();
    public final long startTimeMs = SystemClock.elapsedRealtime();
    /** Pending format changes: TsSeeker(format, reason, session key). */
    public TsSeeker pendingVideo;
    public TsSeeker pendingAudio;
    public TsSeeker pendingText;
    /** The last playback error, until reported. */
    public Message2 message;
    /** Set once an audio session id of 1 (the first one) was seen. */
    public boolean flagged;
    public int lastValue;
    public long bytes;
    public long packets;
    public int lastConfig;
    public final HashMap countsByKey = new HashMap();
    public final HashMap timesByKey = new HashMap();
    public int lastState = -1;
    /** The key of the current playback session. */
    public String activeSession;

    public StatsContainer(PlaybackSession reporter, Executor executor) {
        this.reporter = reporter;
        this.executor = executor;
        this.sessions.listener = this;
    }

    public final void onEvents(Player player, EventSet events) {
        if (events.flags == null || events.flags.flags.size() == 0) {
            return;
        }
        long now = SystemClock.elapsedRealtime() - this.startTimeMs;
        if (this.pendingVideo != null) {
            reportTrackChange(TrackChangeEvent.TRACK_TYPE_VIDEO, this.pendingVideo, now);
            this.pendingVideo = null;
        }
        if (this.pendingAudio != null) {
            reportTrackChange(TrackChangeEvent.TRACK_TYPE_AUDIO, this.pendingAudio, now);
            this.pendingAudio = null;
        }
        if (this.pendingText != null) {
            reportTrackChange(TrackChangeEvent.TRACK_TYPE_TEXT, this.pendingText, now);
            this.pendingText = null;
        }
        Message2 error = this.message;
        if (error != null) {
            this.message = null;
            PlaybackErrorEvent errorEvent = new PlaybackErrorEvent.Builder()
                    .setTimeSinceCreatedMillis(now)
                    .setErrorCode(PlaybackErrorEvent.ERROR_OTHER)
                    .setSubErrorCode(error.errorCode)
                    .setException(error)
                    .build();
            this.executor.execute(new DispatchTask6((Object) this, (Object) errorEvent, (byte) 29));
        }
        int state = toMetricsState(player.playbackInfo);
        if (state != this.lastState) {
            this.lastState = state;
            PlaybackStateEvent stateEvent = new PlaybackStateEvent.Builder()
                    .setState(state)
                    .setTimeSinceCreatedMillis(now)
                    .build();
            this.executor.execute(new ActivationPostTask(this, stateEvent, (byte) 1));
        }
    }

    /** The session of this key became the current one: its playback stats start from zero. */
    public final void onSessionReady(Request eventTime, String sessionKey) {
        this.activeSession = sessionKey;
        this.bytes = 0;
        this.packets = 0;
        this.countsByKey.remove(sessionKey);
        this.timesByKey.remove(sessionKey);
    }

    public static int toMetricsState(PlaybackInfo info) {
        switch (info.playbackState) {
            case 1:
                return info.playbackError != null ? PlaybackStateEvent.STATE_FAILED : PlaybackStateEvent.STATE_STOPPED;
            case 2:
                return info.playWhenReady ? PlaybackStateEvent.STATE_BUFFERING : PlaybackStateEvent.STATE_PAUSED_BUFFERING;
            case 3:
                return info.isPlaying() ? PlaybackStateEvent.STATE_PLAYING : PlaybackStateEvent.STATE_PAUSED;
            default:
                return PlaybackStateEvent.STATE_ENDED;
        }
    }

    public final void reportTrackChange(int trackType, TsSeeker change, long timeSinceCreatedMs) {
        Format format = (Format) change.lookup;
        TrackChangeEvent.Builder builder = new TrackChangeEvent.Builder(trackType)
                .setTimeSinceCreatedMillis(timeSinceCreatedMs)
                .setTrackState(TrackChangeEvent.TRACK_STATE_ON)
                .setTrackChangeReason(change.cursor == 0 ? TrackChangeEvent.TRACK_CHANGE_REASON_INITIAL : TrackChangeEvent.TRACK_CHANGE_REASON_OTHER);
        if (format.containerMimeType != null) {
            builder.setContainerMimeType(format.containerMimeType);
        }
        if (format.sampleMimeType != null) {
            builder.setSampleMimeType(format.sampleMimeType);
        }
        if (format.codecs != null) {
            builder.setCodecName(format.codecs);
        }
        if (format.bitrate != -1) {
            builder.setBitrate(format.bitrate);
        }
        if (format.width != -1) {
            builder.setWidth(format.width);
        }
        if (format.height != -1) {
            builder.setHeight(format.height);
        }
        if (format.channelCount != -1) {
            builder.setChannelCount(format.channelCount);
        }
        if (format.sampleRate != -1) {
            builder.setAudioSampleRate(format.sampleRate);
        }
        if (format.language != null) {
            builder.setLanguage(format.language);
        }
        this.executor.execute(new DispatchTask6((Object) this, (Object) builder.build(), (byte) 27));
    }
}
