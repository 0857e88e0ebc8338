/*
 * Consumer that reports a canceled load to each listener it receives. It passes the dispatcher's
 * trackType and period id along with the offset, config and position captured in the
 * constructor.
 */
package app.core;

public final class ItemAcceptor implements ValueConsumer {
    public final LoadEventDispatcher source;
    public final StreamOffset listener;
    public final Config config;
    public final int position;

    public ItemAcceptor(LoadEventDispatcher loadEventDispatcher, StreamOffset streamOffset,
            Config clientConfiguration, int i) {
        this.source = loadEventDispatcher;
        this.listener = streamOffset;
        this.config = clientConfiguration;
        this.position = i;
    }

    @Override
    public final void accept(Object obj) {
        ((TransferEventListener) obj).onLoadCanceled(this.source.trackType, source.source,
                this.listener, this.config, this.position);
    }
}
