/*
 * Runs for a `CallbackPoster` to move a `Frame` into or out of the player's `currentFrame` and to
 * report it through the `AnalyticsDispatcher`. Kind 0 stores the frame and sends event 1015. Any
 * other kind sends event 1020 for the frame, using event info for the current period, and then
 * clears `currentFrame`.
 */
package app.core;

public final class StateUpdateTask implements Runnable {
    public final byte kind;
    public final CallbackPoster owner;
    public final Frame target;

    public StateUpdateTask(CallbackPoster callbackPoster, Frame frame, byte kind) {
        this.kind = kind;
        this.owner = callbackPoster;
        this.target = frame;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                CallbackPoster owner = this.owner;
                Frame frame = this.target;
                Controller controller = owner.listener;
                String tag = Util.DEVICE_INFO;
                Player player = controller.player;
                player.currentFrame = frame;
                Dispatcher dispatcher = player.dispatcher;
                // The event time here is taken from `currentEventTime`, not from a period lookup
                // as in the other branch.
                dispatcher.dispatch(dispatcher.currentId(), 1015, new ErrorHandlerCallback((byte) 10));
                return;
            }
            default: {
                CallbackPoster owner = this.owner;
                Frame frame = this.target;
                // takes the frame's monitor so its latest values are visible here
                synchronized (frame) {
                }
                Controller controller = owner.listener;
                String tag = Util.DEVICE_INFO;
                Player player = controller.player;
                Dispatcher dispatcher = player.dispatcher;
                Request eventInfo = dispatcher.idFor((MediaPeriodId) dispatcher.queueTracker.currentPeriodId);
                dispatcher.dispatch(eventInfo, 1020, new MultiTask(eventInfo, frame, (byte) 3));
                // `currentFrame` is cleared only after the event is sent, undoing what kind 0
                // stored.
                player.currentFrame = null;
                return;
            }
        }
    }
}
