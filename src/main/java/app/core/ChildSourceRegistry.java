/*
 * Base for a media source built from child sources keyed by id. Each child has a ChildEntry
 * holding its source and the listeners registered on it. prepareChildSource registers and prepares
 * a child. The enable, disable, error-check and release overrides then apply to every child in the
 * map. Subclasses map child period ids and handle child timelines. adjustTime and adjustIndex pass
 * values through unless overridden.
 */
package app.core;

import android.os.Handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ChildSourceRegistry<T> extends View2 {
   /**
    * Maps child ids to entries, with at most one entry per id as enforced in prepareChildSource.
    */
   public final HashMap children = new HashMap();
   /**
    * Must be set before prepareChildSource, which requires it to be non-null.
    */
   public Handler handler;

   @Override
   public final void disableInternal() {
      Iterator source = this.children.values().iterator();

      while(source.hasNext()) {
         ChildEntry holder = (ChildEntry)source.next();
         holder.source.disable(holder.sourceInfoListener);
      }

   }

   @Override
   public final void enableInternal() {
      Iterator source = this.children.values().iterator();

      while(source.hasNext()) {
         ChildEntry holder = (ChildEntry)source.next();
         holder.source.enable(holder.sourceInfoListener);
      }

   }

   @Override
   public void maybeThrowSourceInfoRefreshError() {
      Iterator source = this.children.values().iterator();

      while(source.hasNext()) {
         ChildEntry holder = (ChildEntry)source.next();
         holder.source.maybeThrowSourceInfoRefreshError();
      }

   }

   @Override
   public void releaseSourceInternal() {
      Iterator source = this.children.values().iterator();

      while(source.hasNext()) {
         ChildEntry holder = (ChildEntry)source.next();
         // Each child is released before its listeners are removed. The map is cleared afterwards,
         // so ids can be prepared again.
         holder.source.releaseSource(holder.sourceInfoListener);
         holder.source.removeEventListener(holder.eventListener);
         holder.source.removeDrmEventListener(holder.eventListener);
      }

      this.children.clear();
   }

   public long adjustTime(long timeMs, T childId) {
      return timeMs;
   }

   public int adjustIndex(int windowIndex, T childId) {
      return windowIndex;
   }

   public final void prepareChildSource(T childId, View2 source) {
      HashMap children = this.children;
      // A duplicate id fails here, before anything is registered.
      StringUtils2.checkArgument(!children.containsKey(childId));
      SourceInfoListener caller = new SourceInfoListener(this, childId);
      MediaEventListener eventListener = new MediaEventListener(this, childId);
      children.put(childId, new ChildEntry(source, caller, eventListener));
      Handler handler = this.handler;
      Objects.requireNonNull(handler);
      CopyOnWriteArrayList listeners = source.eventDispatcher.listeners;
      // The media event listener is paired with handler in the child's dispatcher list.
      HandlerHolder entry = new HandlerHolder();
      entry.handler = handler;
      entry.callbacks = eventListener;
      listeners.add(entry);
      // The DRM events are posted on the same handler.
      Objects.requireNonNull(this.handler);
      CopyOnWriteArrayList drmListeners = source.drmEventDispatcher.listeners;
      HandlerHolder drmEntry = new HandlerHolder();
      drmEntry.handler = handler;
      drmEntry.callbacks = eventListener;
      drmListeners.add(drmEntry);
      TransferListener transferListener = this.transferListener;
      // transferListener and playerId come from this source's own preparation, so this source must
      // already be prepared.
      Objects.requireNonNull(transferListener);
      CacheKey playerId = this.playerId;
      Objects.requireNonNull(playerId);
      source.prepareSource(caller, transferListener, playerId);
      // If nothing has enabled this source, the new child is disabled straight away to match.
      if(this.enabledCallers.isEmpty()) {
         source.disable(caller);
      }
   }

   public abstract MediaPeriodId getChildPeriodId(T childId, MediaPeriodId mediaPeriodId);

   public abstract void onChildSourceInfo(T childId, View2 source, Timeline timeline);
}
