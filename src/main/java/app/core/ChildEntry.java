// A child of a ChildSourceRegistry: its source and the listeners registered on it.
package app.core;

public final class ChildEntry {
    public final View2 source;
    public final SourceInfoListener sourceInfoListener;
    public final MediaEventListener eventListener;

    public ChildEntry(View2 source, SourceInfoListener sourceInfoListener, MediaEventListener eventListener) {
        this.source = source;
        this.sourceInfoListener = sourceInfoListener;
        this.eventListener = eventListener;
    }
}
