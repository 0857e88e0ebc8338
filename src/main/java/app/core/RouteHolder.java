/*
 * Wraps a MaskingSource built from the given view and lazy-prepare flag, together with a listener
 * list and a dedicated lock object. getValue hands out that lock as the holder's identity, and
 * getSource returns the delegate's current (masking) timeline.
 */
package app.core;

import java.util.ArrayList;

public final class RouteHolder implements Loadable {
    public int firstWindowIndex;
    public boolean isRemoved;
    public final MaskingSource delegate;
    public final ArrayList listeners;
    public final Object lock;

    public RouteHolder(View2 view2, boolean lazyPrepare) {
        this.delegate = new MaskingSource(view2, lazyPrepare);
        this.listeners = new ArrayList<>();
        this.lock = new Object();
    }

    @Override
    public final Object getValue() {
        return this.lock;
    }

    @Override
    public final Timeline getSource() {
        return this.delegate.sourceInfo;
    }
}
