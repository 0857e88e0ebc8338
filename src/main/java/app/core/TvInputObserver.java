/*
 * Reacts to every TV input change that TvInputManager reports (added, removed, state changed,
 * updated, info updated) in the same way: it invalidates AccessoryInfoSource's cache, then calls
 * onInputsChanged on each registered ConsentCheck listener.
 */
package app.core;

import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;

import java.util.concurrent.CopyOnWriteArrayList;

public final class TvInputObserver extends TvInputManager.TvInputCallback {

    public static void notifyListeners() {
        AccessoryInfoSource.invalidateCache();
        // CopyOnWriteArrayList iterates over a snapshot, so listeners that register or unregister
        // during this loop do not break it.
        for (ConsentCheck h : (CopyOnWriteArrayList<ConsentCheck>) AccessoryInfoSource.listeners) {
            h.getValue();
        }
    }

    @Override
    public final void onInputAdded(String str) {
        notifyListeners();
    }

    @Override
    public final void onInputRemoved(String str) {
        notifyListeners();
    }

    @Override
    public final void onInputStateChanged(String str, int i) {
        notifyListeners();
    }

    @Override
    public final void onInputUpdated(String str) {
        notifyListeners();
    }

    @Override
    public final void onTvInputInfoUpdated(TvInputInfo tvInputInfo) {
        notifyListeners();
    }
}
