/*
 * Keeps per-key listener lists and a replaceable TaskCache state. Mutations are synchronized, and
 * state is volatile so getState reads the latest value without taking the lock.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ListenerRegistry {
    public final HashMap listeners = new HashMap();
    public volatile TaskCache state = new TaskCache((byte) 0);

    /**
     * Replaces the state and then calls factory2.get(), both while holding the registry lock.
     */
    public final synchronized void resetState(ProviderFactory2 factory2) {
        this.state = new TaskCache((byte) 0);
        factory2.get();
    }

    public final TaskCache getState() {
        return this.state;
    }

    /** Returns true when this listener is the first one registered for the key. */
    public final synchronized boolean addListener(String str, BindingPair listener) {
        HashMap hashMap;
        List list;
        hashMap = this.listeners;
        list = (List) hashMap.get(str);
        // The first registration for a key creates its list. Duplicates are not filtered, so
        // adding the same listener twice stores it twice.
        if (list == null) {
            list = new ArrayList();
            hashMap.put(str, list);
        }
        list.add(listener);
        return list.size() == 1;
    }
}
