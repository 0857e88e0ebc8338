/*
 * Supplies the atomic field operations an AppInitializer needs for ListBase2 objects and their
 * Waiter nodes, with one AtomicReferenceFieldUpdater per field: waiter thread, waiter next link,
 * list head, listener list and state. The caller must pass the updaters in that constructor order,
 * each bound to the matching field.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicNodeLinks extends AppInitializer {

    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;
    public final AtomicReferenceFieldUpdater headUpdater;
    public final AtomicReferenceFieldUpdater listenerUpdater;
    public final AtomicReferenceFieldUpdater stateUpdater;

    public AtomicNodeLinks(AtomicReferenceFieldUpdater threadUpdater, AtomicReferenceFieldUpdater nextUpdater, AtomicReferenceFieldUpdater headUpdater, AtomicReferenceFieldUpdater listenerUpdater, AtomicReferenceFieldUpdater stateUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.headUpdater = headUpdater;
        this.listenerUpdater = listenerUpdater;
        this.stateUpdater = stateUpdater;
    }

    @Override
    public final void setNext(Waiter node, Waiter next) {
        // lazySet is an ordered store that other threads may observe later than they would a
        // volatile write.
        this.nextUpdater.lazySet(node, next);
    }

    @Override
    public final void setThread(Waiter node, Thread thread) {
        this.threadUpdater.lazySet(node, thread);
    }

    @Override
    public final boolean casListeners(ListBase2 list, RunnableNode expect, RunnableNode update) {
        // Retries while the CAS fails but the field still holds expect, and returns false only
        // after another value is seen. A true result therefore always means this call installed
        // update.
        while (true) {
            if (this.listenerUpdater.compareAndSet(list, expect, update)) {
                return true;
            }
            if (this.listenerUpdater.get(list) != expect) {
                return false;
            }
        }
    }

    @Override
    public final boolean casState(ListBase2 list, Object expect, Object update) {
        while (true) {
            if (this.stateUpdater.compareAndSet(list, expect, update)) {
                return true;
            }
            if (this.stateUpdater.get(list) != expect) {
                return false;
            }
        }
    }

    @Override
    public final boolean casHead(ListBase2 list, Waiter expect, Waiter update) {
        while (true) {
            if (this.headUpdater.compareAndSet(list, expect, update)) {
                return true;
            }
            if (this.headUpdater.get(list) != expect) {
                return false;
            }
        }
    }
}
