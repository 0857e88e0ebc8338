/*
 * The periods of the player's queue as the analytics dispatcher sees them: the queue, and the
 * periods being played (current), read by the renderers and first in the queue, with the timeline
 * they were last seen in.
 */
package app.core;

public final class SecureSession {
    /** The period ids of the queue, in play order. */
    public Object queue = ImmutableArrayList.EMPTY;
    public Object currentPeriodId;
    public Object readingPeriodId;
    public Object firstPeriodId;
    /** Scratch period the tracker looks periods up into. */
    public Object period = new Period2();
    public Timeline timeline = Timeline.EMPTY;

    /**
     * The period of the queue that the player plays now: the one with the player's current period
     * uid and ad position (the first id when the queue is empty and it matches), or null.
     */
    public static MediaPeriodId resolveCurrentPeriod(Player player, ImmutableList queue, MediaPeriodId firstPeriodId, Period2 period) {
        Timeline timeline = player.getCurrentTimeline();
        int periodIndex = player.getCurrentPeriodIndex();
        Object uid = timeline.isEmpty() ? null : timeline.getUidOfPeriod(periodIndex);
        int adGroupIndex = player.getCurrentAdGroupIndex();
        int adIndex = player.getCurrentAdIndexInAdGroup();
        for (int i = 0; i < queue.size(); i++) {
            MediaPeriodId id = (MediaPeriodId) queue.get(i);
            if (isPlaying(id, uid, adGroupIndex, adIndex)) {
                return id;
            }
        }
        if (queue.isEmpty() && firstPeriodId != null && isPlaying(firstPeriodId, uid, adGroupIndex, adIndex)) {
            return firstPeriodId;
        }
        return null;
    }

    public static boolean isPlaying(MediaPeriodId id, Object uid, int adGroupIndex, int adIndex) {
        if (!id.periodUid.equals(uid)) {
            return false;
        }
        return id.isAd() ? id.adGroupIndex == adGroupIndex && id.adIndexInAdGroup == adIndex : adGroupIndex == -1;
    }

    public final void updateTimeline(Timeline timeline) {
        this.timeline = timeline;
    }
}
