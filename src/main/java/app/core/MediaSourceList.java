/*
 * Keeps the ordered list of RouteHolder entries that make up a combined timeline, where each
 * holder's count is the index of its first window. Insertions and range removals shift the counts
 * of later holders. buildTimeline recomputes the counts from scratch and then wraps the list and
 * the shuffle order in a ConcatenatedTimeline. While attached, added holders are prepared, which
 * stores a SourceBinding in enabledHolders, and removed holders are released once their listeners
 * are empty. pendingReleases holds holders that releasePending later disables.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

// Wraps a list of RouteHolder entries and handles adding/removing them
public final class MediaSourceList {
    /**
     * Maps each prepared holder to the source, listener and forwarder registered for it, so a
     * release can undo exactly those registrations.
     */
    public final HashMap enabledHolders;
    /**
     * Looks holders up by their lock value and is updated on every add and remove.
     */
    public final HashMap holdersById;
    public final HandlerWrapper mediaSourceFactory;
    public final CacheKey loader;
    public final Dispatcher refresher;
    public final TransferListener allocator;
    public final ArrayList holders;
    public final IdentityHashMap holdersByIdentity;
    public final PlayerInstance transferListener;
    public boolean attached;
    /**
     * Replaced by the order passed to addMediaSources and used whenever the timeline is built.
     */
    public Permutation shuffleOrder;
    public final HashSet pendingReleases;

    public MediaSourceList(PlayerInstance playerInstance, Dispatcher dispatcher, HandlerWrapper handlerWrapper, CacheKey cacheKey, TransferListener transferListener) {
        this.loader = cacheKey;
        this.allocator = transferListener;
        this.transferListener = playerInstance;
        this.shuffleOrder = new Permutation();
        this.holdersByIdentity = new IdentityHashMap<>();
        this.holdersById = new HashMap<>();
        this.holders = new ArrayList<>();
        this.refresher = dispatcher;
        this.mediaSourceFactory = handlerWrapper;
        this.enabledHolders = new HashMap<>();
        this.pendingReleases = new HashSet<>();
    }

    // Insert new holders at index and return updated timeline
    public final  Timeline addMediaSources(int index, ArrayList holderlist, Permutation shuffleOrder) {
        // An empty list leaves both the holder list and the shuffle order unchanged.
        if (holderlist.isEmpty()) {
            return buildTimeline();
        }
        this.shuffleOrder = shuffleOrder;

        // index must lie between 0 and the current size. Example: holders with 2 and 3 windows
        // have counts 0 and 2; inserting a 4-window holder at 1 gives it count 2 and moves the old
        // second holder to 6.
        for (int i = index; i < index + holderlist.size(); i++) {
            RouteHolder MediaHolder = (RouteHolder) holderlist.get(i - index);
            ArrayList holders = this.holders;

            // Start counting after the previous holder's windows
            if (i > 0) {
                RouteHolder previousHolder = (RouteHolder) holders.get(i - 1);
                Timeline2 prevSourceInfo = previousHolder.delegate.sourceInfo;
                MediaHolder.firstWindowIndex = previousHolder.firstWindowIndex + prevSourceInfo.timeline.getWindowCount();

                // Each inserted holder is reset to active false with no listeners.
                MediaHolder.isRemoved = false;
                MediaHolder.listeners.clear();
            } else {
                MediaHolder.firstWindowIndex = 0;
                MediaHolder.isRemoved = false;
                MediaHolder.listeners.clear();
            }

            // Shift the following holders by the new holder's window count
            int addedTimeline = MediaHolder.delegate.sourceInfo.timeline.getWindowCount();
            // Runs before the insert, so it shifts exactly the holders that will follow the new
            // one.
            for (int i2 = i; i2 < holders.size(); i2++) {
                ((RouteHolder) holders.get(i2)).firstWindowIndex += addedTimeline;
            }
            holders.add(i, MediaHolder);
            holdersById.put(MediaHolder.lock, MediaHolder);
            if (this.attached) {
                prepareHolder(MediaHolder);
                if (this.holdersByIdentity.isEmpty()) {
                    // Nothing is mapped yet, so track the holder as pending
                    this.pendingReleases.add(MediaHolder);
                } else {
                    // Otherwise disable the new holder's source
                    SourceBinding binding = (SourceBinding) this.enabledHolders.get(MediaHolder);
                    if (binding != null) {
                        binding.source.disable(binding.listener);
                    }
                }
            }
        }

        Timeline timeline = buildTimeline();
        return timeline;
    }

    // Recompute each holder's first window index and build the combined timeline
    public final Timeline buildTimeline() {
        ArrayList holders = this.holders;
        if (holders.isEmpty()) {
            return Timeline.EMPTY;
        }
        final int[] count = {0};
        for (int i = 0; i < holders.size(); i++) {
            RouteHolder mediaSourceHolder = (RouteHolder) holders.get(i);
            mediaSourceHolder.firstWindowIndex = count[0];
            count[0] += mediaSourceHolder.delegate.sourceInfo.timeline.getWindowCount();
        }
        final ConcatenatedTimeline concatenatedTimeline = new ConcatenatedTimeline(holders, this.shuffleOrder);
        return concatenatedTimeline;
    }

    // Disable pending holders that have no listeners left
    public final void releasePending() {
        Iterator it = this.pendingReleases.iterator();
        while (it.hasNext()) {
            RouteHolder next = (RouteHolder) it.next();
            // Holders that still have listeners stay in the set for a later call.
            if (next.listeners.isEmpty()) {
                SourceBinding binding = (SourceBinding) this.enabledHolders.get(next);
                if (binding != null) {
                    binding.source.disable(binding.listener);
                }
                it.remove();
            }
        }
    }

    // Release a removed holder once it has no listeners left
    public final void maybeReleaseHolder(RouteHolder mediaSource) {
        // Only holders marked active by removeMediaSourceRange and left with no listeners are
        // released. The binding must exist, so this throws for a holder that was never prepared.
        if (mediaSource.isRemoved && mediaSource.listeners.isEmpty()) {
            SourceBinding remove = (SourceBinding) this.enabledHolders.remove(mediaSource);
            remove.getClass();
            EventForwarder sourceEventListener = remove.forwarder;
            View2 view2 = remove.source;
            KeyCommandListener keyCommandListener = remove.listener;
            // The listener and the forwarder are both taken off the source, and the holder leaves
            // pendingReleases.
            view2.releaseSource(keyCommandListener);

            view2.removeEventListener(sourceEventListener);
            view2.removeDrmEventListener(sourceEventListener);
            this.pendingReleases.remove(mediaSource);
        }
    }

    // Bind listeners to this holder's source and start preparing it
    public final void prepareHolder(RouteHolder mediaSource) {
        View2 view2 = mediaSource.delegate;
        KeyCommandListener keyCommandListener = new KeyCommandListener(this);
        EventForwarder sourceEventListener = new EventForwarder(this, mediaSource);

        // The binding is stored before preparation starts, so a later release can find it.
        SourceBinding binding = new SourceBinding(view2, keyCommandListener, sourceEventListener);
        this.enabledHolders.put(mediaSource, binding);
        Looper worker = Util.getCurrentLooper();
        Handler mainLooper = new Handler(worker, null);
        // The forwarder is added to the media events and to the DRM events, each with a handler
        // on the current looper.
        CopyOnWriteArrayList primaryListeners = view2.eventDispatcher.listeners;
        HandlerHolder primaryEntry = new HandlerHolder();
        primaryEntry.handler = mainLooper;
        primaryEntry.callbacks = sourceEventListener;
        primaryListeners.add(primaryEntry);
        Looper myLooper2 = Util.getCurrentLooper();
        CopyOnWriteArrayList secondaryListeners = view2.drmEventDispatcher.listeners;
        HandlerHolder secondaryEntry = new HandlerHolder();
        secondaryEntry.handler = new Handler(myLooper2, null);
        secondaryEntry.callbacks = sourceEventListener;
        secondaryListeners.add(secondaryEntry);
        // Preparation starts only after every listener is in place.
        view2.prepareSource(keyCommandListener, this.allocator, this.loader);
    }

    // Remove a range and disable readers for removed entries
    public final  void removeMediaSourceRange(int fromIndex, int toIndex) {
        // Loop backwards to keep the indices of non removed options
        for (int i = toIndex - 1; i >= fromIndex; i--) {
            ArrayList holders = this.holders;
            RouteHolder remove = (RouteHolder) holders.remove(i);
            this.holdersById.remove(remove.lock);
            // The removed holder's window count is subtracted from every holder after it; the
            // range runs from fromIndex up to but not including toIndex.
            int window = remove.delegate.sourceInfo.timeline.getWindowCount();
            for (int i2 = i; i2 < holders.size(); i2++) {
                ((RouteHolder) holders.get(i2)).firstWindowIndex += -window;
            }
            // Marks the holder as removed so maybeReleaseHolder accepts it; while detached it is
            // only marked, not released.
            remove.isRemoved = true;
            if (this.attached) {
                maybeReleaseHolder(remove);
            }
        }
    }
}
