// What MediaSourceList registered on a prepared holder's source: the source, its caller and the
// event forwarder, so that a release undoes exactly those.
package app.core;

public final class SourceBinding {
    public final View2 source;
    public final KeyCommandListener listener;
    public final EventForwarder forwarder;

    public SourceBinding(View2 source, KeyCommandListener listener, EventForwarder forwarder) {
        this.source = source;
        this.listener = listener;
        this.forwarder = forwarder;
    }
}
