/*
 * Wraps a Model store. The settings argument is accepted but not kept.
 */
package app.core;

public final class StoreHolder {

    public final Model store;

    public StoreHolder(Model store, BufferConfig settings) {
        this.store = store;
    }
}
