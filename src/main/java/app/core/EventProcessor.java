// Works out a result from a batch of events and the state so far, off the thread that asks; the result waits in pendingResult for the asker.
package app.core;

import java.util.concurrent.atomic.AtomicReference;

public abstract class EventProcessor {
    public final AtomicReference pendingResult = new AtomicReference();
    public Object state;

    /** The result of events applied to state, from event index start on. */
    public abstract Object process(EventSet events, Object state, int start);
}
