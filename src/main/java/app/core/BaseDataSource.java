// Base of the data sources: keeps the transfer listeners and tells them when a transfer starts, moves bytes and ends.
package app.core;

import java.util.ArrayList;

/**
 * Subclasses report a transfer in this order: transferInitializing, transferStarted, then any
 * number of bytesTransferred calls, then transferEnded. The request passed to transferStarted is
 * kept until transferEnded, so every byte count in between goes to listeners with that same
 * request.
 */
public abstract class BaseDataSource implements DataSource {
    private final boolean isNetwork;
    private final ArrayList<TransferListener> listeners = new ArrayList<>(1);
    private DataRequest request;

    public BaseDataSource(boolean isNetwork) {
        this.isNetwork = isNetwork;
    }

    @Override
    public final void addTransferListener(TransferListener listener) {
        // getClass() throws NullPointerException on a null listener, so null is rejected before it
        // can reach the list.
        listener.getClass();
        // A listener added twice is stored once, so it never hears an event twice; listeners are
        // told in the order they were added.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /** Called before the source starts opening. */
    protected final void transferInitializing() {
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onTransferInitializing(this, this.isNetwork);
        }
    }

    /** Called once request is open. */
    protected final void transferStarted(DataRequest request) {
        this.request = request;
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onTransferStart(this, request, this.isNetwork);
        }
    }

    /**
     * The request here is the one kept by transferStarted; if this runs before any start or after
     * transferEnded, listeners get null.
     */
    protected final void bytesTransferred(int bytes) {
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onBytesTransferred(this, this.request, this.isNetwork, bytes);
        }
    }

    protected final void transferEnded() {
        // The request is copied before the loop so every listener sees the ended request. It is
        // cleared only after all of them have been told.
        DataRequest request = this.request;
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).onTransferEnd(this, request, this.isNetwork);
        }
        this.request = null;
    }
}
