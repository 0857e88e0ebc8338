// The events of one batch a player's listener gets together: their flags, and the event time (Request) of each flagged event.
package app.core;

import android.util.SparseArray;

public final class EventSet {
    public SparseFlags flags;
    /** The event time of each flagged event, by event id. */
    public SparseArray eventTimes;
}
