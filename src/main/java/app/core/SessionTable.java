/*
 * Tracks playback sessions keyed by generated uid, one per window or per ad within a window, and
 * decides which session is current as playback events arrive. onPlaybackChanged switches the
 * current session and then calls update. update drops stale events, creates sessions through
 * findOrCreate, and notifies the listener once when the current session becomes ready. currentKey
 * and lastIndex together set the oldest sequence number still accepted.
 */
package app.core;

import java.util.HashMap;
import java.util.Random;

public final class SessionTable {
    public static final Random random = new Random();
    public static final ValueSupplier keyFactory = new ValueSupplier((byte) 1);
    public final Window tracker = new Window();
    public final Period2 pathList = new Period2();
    public final HashMap<String, PlaybackPosition2> sessions = new HashMap<>();
    public Timeline timeline = Timeline.EMPTY;
    public String currentKey;
    /**
     * Sequence number of the last session passed to markSeen, or -1 before any; the next accepted
     * number is lastIndex + 1.
     */
    public long lastIndex = -1L;
    public StatsContainer listener;

    public final void markSeen(PlaybackPosition2 session) {
        // lastIndex advances only for a session that has a known sequence number and was marked
        // available, but the current session is cleared either way.
        if (session.lastPositionUs != -1L && session.isAvailable) this.lastIndex = session.lastPositionUs;
        this.currentKey = null;
    }

    public final synchronized String keyFor(Timeline timeline, MediaPeriodId mediaId) {
        // Looks the period up through the reused pathList object to get its window index, then
        // returns the uid of the matching or newly created session.
        PlaybackPosition2 session = findOrCreate(timeline.getPeriodByUid(mediaId.periodUid, pathList).windowIndex, mediaId);
        return session.uid;
    }
    public final PlaybackPosition2 findOrCreate(int windowIndex, MediaPeriodId mediaId) {
        PlaybackPosition2 bestSession = null;
        long minTimestampUs = Long.MAX_VALUE;

        for (PlaybackPosition2 session : sessions.values()) {
            long lastPositionUs = session.lastPositionUs;
            MediaPeriodId lastMediaInfo = session.lastMediaInfo;

            // A session created before its sequence number was known adopts the event's number if
            // that number is not older than the minimum. The minimum is the current session's
            // number, or lastIndex + 1 when there is none; for example, a current session at 5
            // accepts 7 but not 4.
            if (lastPositionUs == -1L && windowIndex == session.windowIndex && mediaId != null) {
                long windowSequenceNumber = mediaId.windowSequenceNumber;
                SessionTable owner = session.owner;
                PlaybackPosition2 lastSession = owner.sessions.get(owner.currentKey);
                long lastSeenPosition = (lastSession == null || lastSession.lastPositionUs == -1L)
                        ? (owner.lastIndex + 1L) : lastSession.lastPositionUs;
                if (windowSequenceNumber >= lastSeenPosition) {
                    session.lastPositionUs = windowSequenceNumber;
                }
            }

            // When the event has a sequence number, content sessions (no lastMediaInfo) match only
            // non-ad ids with an equal number, and ad sessions must also match ad group and ad
            // index. Without a sequence number, only the window index is compared.
            if (mediaId != null && mediaId.windowSequenceNumber != -1L) {
                if (lastMediaInfo == null) {
                    if (mediaId.isAd() || mediaId.windowSequenceNumber != session.lastPositionUs) {
                        continue;
                    }
                } else if (mediaId.windowSequenceNumber != lastMediaInfo.windowSequenceNumber ||
                        mediaId.adGroupIndex != lastMediaInfo.adGroupIndex ||
                        mediaId.adIndexInAdGroup != lastMediaInfo.adIndexInAdGroup) {

                    continue;
                }
            } else if (windowIndex != session.windowIndex) {

                continue;
            }


            lastPositionUs = session.lastPositionUs;

            // Prefers the lowest sequence number, and an unassigned -1 always replaces the pick
            // and drops the minimum to -1. On a tie, the later session wins only if both it and
            // the current pick have ad info.
            if (lastPositionUs == -1L || lastPositionUs < minTimestampUs) {

                bestSession = session;
                minTimestampUs = lastPositionUs;
            } else if (lastPositionUs == minTimestampUs) {

                if (bestSession.lastMediaInfo != null && lastMediaInfo != null) {
                    bestSession = session;
                }
            }
        }

        // When nothing matches, a new session is registered under a key from keyFactory.
        if (bestSession == null) {
            String key = (String) keyFactory.get();
            bestSession = new PlaybackPosition2(this, key, windowIndex, mediaId);
            sessions.put(key, bestSession);
        }

        return bestSession;
    }
    public final synchronized void update(Request request) {
        if (request.timeline.isEmpty()) {
            return;
        }
        MediaPeriodId periodId = request.periodId;
        if (periodId != null) {
            long windowSequenceNumber = periodId.windowSequenceNumber;
            if (windowSequenceNumber != -1L) {
                PlaybackPosition2 current = this.sessions.get(this.currentKey);
                long minSequence;
                // Events older than the minimum accepted sequence number (the current session's
                // number, else lastIndex + 1) are dropped.
                if (current == null || (minSequence = current.lastPositionUs) == -1L) {
                    minSequence = this.lastIndex + 1L;
                }
                if (windowSequenceNumber < minSequence) {
                    return;
                }
            }
            PlaybackPosition2 current = this.sessions.get(this.currentKey);
            // Events are also ignored while the current session has no number yet and the event
            // belongs to another window.
            if (current != null && current.lastPositionUs == -1L && current.windowIndex != request.windowIndex) {
                return;
            }
        }
        PlaybackPosition2 sessionForq = findOrCreate(request.windowIndex, request.periodId);
        // The found session becomes current only if none is set; onPlaybackChanged sets it
        // beforehand.
        if (this.currentKey == null) {
            this.currentKey = sessionForq.uid;
        }

        // For an ad, a content session built from the ad's period uid, sequence number and ad
        // group index is found or created. It is marked available only once.
        if (request.periodId != null && request.periodId.isAd()) {
            MediaPeriodId adId = request.periodId;
            MediaPeriodId contentId = new MediaPeriodId(
                    adId.periodUid,
                    adId.windowSequenceNumber,
                    adId.adGroupIndex);

            PlaybackPosition2 contentSession = findOrCreate(
                    request.windowIndex,
                    contentId);

            if (!contentSession.isAvailable) {
                contentSession.isAvailable = true;
            }
        }

        if (!sessionForq.isAvailable) {
            sessionForq.isAvailable = true;
        }
        // isFinal makes onSessionReady fire at most once per session, and only for the current
        // one; listener must be set before this point is reached.
        if (sessionForq.uid.equals(this.currentKey) && !sessionForq.isFinal) {
            sessionForq.isFinal = true;
            this.listener.onSessionReady(request, sessionForq.uid);
        }
    }

    public final synchronized void onPlaybackChanged(Request request) {
        Timeline timeline = request.timeline;
        int n = request.windowIndex;
        MediaPeriodId mediaPeriodId = request.periodId;
        HashMap<String, PlaybackPosition2> db = this.sessions;
        String currentKey = this.currentKey;
        // An empty timeline ends the current session through markSeen without starting a new one.
        if (timeline.isEmpty()) {
            if (currentKey != null) {
                markSeen(db.get(currentKey));
            }
            return;
        }
        PlaybackPosition2 playbackPosition2 = db.get(currentKey);
        PlaybackPosition2 sessionForq = findOrCreate(n, mediaPeriodId);
        this.currentKey = sessionForq.uid;

        // update runs after currentKey has been switched, so its staleness checks compare against
        // the new session.
        this.update(request);

        if (mediaPeriodId == null) return;


        long idWindowsJob = mediaPeriodId.windowSequenceNumber;
        boolean isAd = mediaPeriodId.isAd();

        if (!isAd) return;

        // та же рекламная вставка уже была у предыдущей сессии
        if ((playbackPosition2 != null) && (playbackPosition2.lastPositionUs == idWindowsJob)) {
            MediaPeriodId mediaInfo = playbackPosition2.lastMediaInfo;

            if (mediaInfo != null && mediaInfo.adGroupIndex == mediaPeriodId.adGroupIndex && mediaInfo.adIndexInAdGroup == mediaPeriodId.adIndexInAdGroup) {
                return;
            }
        }
        // сессия основного контента этого окна
        findOrCreate(n, new MediaPeriodId(idWindowsJob, mediaPeriodId.periodUid));
    }
}
