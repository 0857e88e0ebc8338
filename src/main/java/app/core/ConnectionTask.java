/*
 * Carries a holder, a count and two long values; when run, it has the holder's Dispatcher build a
 * request from the newest queued MediaPeriodId entry and dispatch it with code 1006 and a SampleAccumulator
 * made from the captured values.
 */
package app.core;

public final class ConnectionTask implements Runnable {
    public final int count;
    public final long firstValue;
    public final long secondValue;
    public final HandlerListenerHolder holder;

    public ConnectionTask(HandlerListenerHolder holder, int count, long firstValue, long secondValue) {
        this.holder = holder;
        this.count = count;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void run() {
        Dispatcher dispatcher = this.holder.listener;
        // Report for the last queued entry, if any.
        MediaPeriodId period = ((ImmutableArrayList) dispatcher.queueTracker.queue).isEmpty() ? null : (MediaPeriodId) CloseableUtils.last((ImmutableArrayList) dispatcher.queueTracker.queue);
        // Receives null when the queue is empty.
        Request request = dispatcher.buildRequest(period);
        dispatcher.dispatch(request, 1006, new SampleAccumulator(request, this.count, this.firstValue, this.secondValue));
    }
}
