// Consumer that reports a failed load to each listener it receives, with the dispatcher's window
// index and period id and the load info, media data, error and cancel flag captured here.
package app.core;

import java.io.IOException;

public final class LoadFailureNotifier implements ValueConsumer {
    public final LoadEventDispatcher source;
    public final StreamOffset loadInfo;
    public final Config config;
    public final IOException error;
    public final boolean wasCanceled;

    public LoadFailureNotifier(LoadEventDispatcher source, StreamOffset loadInfo, Config config, IOException error, boolean wasCanceled) {
        this.source = source;
        this.loadInfo = loadInfo;
        this.config = config;
        this.error = error;
        this.wasCanceled = wasCanceled;
    }

    @Override
    public final void accept(Object obj) {
        ((TransferEventListener) obj).onLoadError(this.source.trackType, this.source.source, this.loadInfo, this.config, this.error, this.wasCanceled);
    }
}
