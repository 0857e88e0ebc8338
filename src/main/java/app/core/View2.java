// Base of the media sources: keeps the callers that prepared it and the enabled ones, the looper it
// was prepared on, its last timeline and the two event lists (media load events and DRM events)
// that its periods report to. Subclasses load in prepareInternal and publish with updateTimeline.
package app.core;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class View2 {
    public final ArrayList callers = new ArrayList();
    public final HashSet enabledCallers = new HashSet(1);
    /** Media load events of this source's periods; the entries are HandlerHolders. */
    public final LoadEventDispatcher eventDispatcher = new LoadEventDispatcher(new CopyOnWriteArrayList(), 0, null);
    /** DRM session events of this source's periods; the entries are HandlerHolders. */
    public final LoadEventDispatcher drmEventDispatcher = new LoadEventDispatcher(new CopyOnWriteArrayList(), 0, null);
    public Looper looper;
    public Timeline timeline;
    public TransferListener transferListener;
    public CacheKey playerId;

    /** Starts loading the source; called once, by the first caller of prepareSource. */
    public abstract void prepareInternal(TransferListener transferListener);

    /** Releases what prepareInternal set up; called when the last caller is gone. */
    public abstract void releaseSourceInternal();

    /** Hook for when the first caller enables the source; a source with nothing to resume does nothing. */
    public void enableInternal() {
    }

    /** Hook for when the last caller disables the source; a source with nothing to pause does nothing. */
    public void disableInternal() {
    }

    /** Throws the error that keeps the timeline from coming; a source that has none does nothing. */
    public void maybeThrowSourceInfoRefreshError() {
    }

    public abstract MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs);

    public abstract void releasePeriod(MediaPeriod mediaPeriod);

    public abstract PlaybackConfig getMediaItem();

    /** Replaces the item the source plays; only sources that can take a new item override it. */
    public void setMediaItem(PlaybackConfig mediaItem) {
        throw new UnsupportedOperationException();
    }

    /** A timeline to show before the source is prepared, or null when there is none. */
    public Timeline getTimeline() {
        return null;
    }

    /** Whether the source's timeline always has one window. */
    public boolean isSingleWindow() {
        return true;
    }

    /** Publishes a new timeline to every caller. */
    public final void updateTimeline(Timeline timeline) {
        this.timeline = timeline;
        Iterator it = this.callers.iterator();
        while (it.hasNext()) {
            ((StateListener) it.next()).onStateChanged(this, timeline);
        }
    }

    public final void prepareSource(StateListener caller, TransferListener transferListener, CacheKey playerId) {
        Looper looper = Looper.myLooper();
        // A source is used on one looper only.
        StringUtils2.checkArgument(this.looper == null || this.looper == looper);
        this.playerId = playerId;
        Timeline timeline = this.timeline;
        this.callers.add(caller);
        if (this.looper == null) {
            this.looper = looper;
            this.transferListener = transferListener;
            this.enabledCallers.add(caller);
            prepareInternal(transferListener);
        } else if (timeline != null) {
            // Already prepared for another caller: the new one gets the current timeline at once.
            enable(caller);
            caller.onStateChanged(this, timeline);
        }
    }

    public final void enable(StateListener caller) {
        this.looper.getClass();
        boolean wasDisabled = this.enabledCallers.isEmpty();
        this.enabledCallers.add(caller);
        if (wasDisabled) {
            enableInternal();
        }
    }

    public final void disable(StateListener caller) {
        boolean wasEnabled = !this.enabledCallers.isEmpty();
        this.enabledCallers.remove(caller);
        if (wasEnabled && this.enabledCallers.isEmpty()) {
            disableInternal();
        }
    }

    public final void releaseSource(StateListener caller) {
        this.callers.remove(caller);
        if (this.callers.isEmpty()) {
            this.looper = null;
            this.timeline = null;
            this.playerId = null;
            this.enabledCallers.clear();
            releaseSourceInternal();
        } else {
            disable(caller);
        }
    }

    public final void removeEventListener(Object listener) {
        removeFrom(this.eventDispatcher.listeners, listener);
    }

    public final void removeDrmEventListener(Object listener) {
        removeFrom(this.drmEventDispatcher.listeners, listener);
    }

    private static void removeFrom(CopyOnWriteArrayList listeners, Object listener) {
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            HandlerHolder holder = (HandlerHolder) it.next();
            if (holder.callbacks == listener) {
                listeners.remove(holder);
            }
        }
    }
}
