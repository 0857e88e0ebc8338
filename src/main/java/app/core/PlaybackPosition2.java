/*
 * One playback session of a SessionTable: its key (uid), its window, the sequence number of that
 * window (lastPositionUs, -1 until known) and, for an ad session, the ad's period id
 * (lastMediaInfo). isAvailable is set once the session was created by an event, isFinal once the
 * listener was told it is ready.
 */
package app.core;

public final class PlaybackPosition2 {
    public final SessionTable owner;
    public final String uid;
    public final int windowIndex;
    public long lastPositionUs;
    public MediaPeriodId lastMediaInfo;
    public boolean isAvailable;
    public boolean isFinal;

    public PlaybackPosition2(SessionTable owner, String uid, int windowIndex, MediaPeriodId mediaId) {
        this.owner = owner;
        this.uid = uid;
        this.windowIndex = windowIndex;
        this.lastPositionUs = mediaId == null ? -1L : mediaId.windowSequenceNumber;
        if (mediaId != null && mediaId.isAd()) {
            this.lastMediaInfo = mediaId;
        }
    }
}
