/*
 * The periods of the player's queue as the analytics dispatcher sees them: the queue, and the
 * periods being played (current), read by the renderers and first in the queue.
 */
package app.core;

public final class SecureSession {
    /** The period ids of the queue, in play order. */
    public Object queue = ImmutableArrayList.EMPTY;
    public Object currentPeriodId;
    public Object readingPeriodId;
    public Object firstPeriodId;
    /** Scratch period the tracker looks periods up into. */
    public Object period;
}
