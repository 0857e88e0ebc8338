/*
 * Holds a listener through a WeakReference together with its owner and its callback executor, so
 * the entry alone does not keep the listener reachable.
 */
package app.core;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public final class ListenerEntry {
    public final ListenerOwner owner;
    public final Executor callbackExecutor;
    public final WeakReference listenerRef;

    public ListenerEntry(ListenerOwner listenerOwner, ItemHolder2 listener, Executor executor) {
        this.owner = listenerOwner;
        listenerRef = new WeakReference(listener);
        callbackExecutor = executor;
    }

}
