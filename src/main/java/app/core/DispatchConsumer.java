/*
 * Forwards a load event to the TransferEventListener passed to accept, using the dispatcher's
 * track type and source along with the stored offset and config. Mode 0 reports that a load
 * started, and any other mode reports that it completed, so one class serves both notifications.
 */
package app.core;

public final class DispatchConsumer implements ValueConsumer {
    public final byte mode;
    public final LoadEventDispatcher source;
    public final StreamOffset sink;
    public final Config callback;

    private final void notifyLoadCompleted(TransferEventListener transferEventListener) {
        LoadEventDispatcher component1 = this.source;
        StreamOffset component2 = this.sink;
        Config component3 = this.callback;
        transferEventListener.onLoadCompleted(component1.trackType, component1.source, component2, component3);
    }

    private final void notifyLoadStarted(TransferEventListener transferEventListener) {
        LoadEventDispatcher component1 = this.source;
        StreamOffset component2 = this.sink;
        Config component3 = this.callback;
        transferEventListener.onLoadStarted(component1.trackType, component1.source, component2, component3);
    }

    @Override // app.core.ValueConsumer
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                notifyLoadStarted((TransferEventListener) obj);
                return;
            default:
                notifyLoadCompleted((TransferEventListener) obj);
                return;
        }
    }

    public DispatchConsumer(LoadEventDispatcher loadEventDispatcher, StreamOffset streamOffset, Config config, byte b) {
        this.mode = b;
        this.source = loadEventDispatcher;
        this.sink = streamOffset;
        this.callback = config;
    }
}
