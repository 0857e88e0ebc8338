/*
 * Forwards one media event to the dispatcher of the owner's media source list. The pair supplies the
 * window index and the period id, and the listener is passed along unchanged. Kind 0 reports an
 * upstream discard, and any other kind reports a downstream format change.
 */
package app.core;

import android.util.Pair;

public final class DispatchRunnable implements Runnable {
   public final byte kind;
   public final EventForwarder owner;
   public final Pair pair;
   public final Config listener;

   public DispatchRunnable(EventForwarder owner, Pair pair, Config listener, byte kind) {
      this.kind = kind;
      this.owner = owner;
      this.pair = pair;
      this.listener = listener;
   }

   @Override
   public final void run() {
      Dispatcher dispatcher;
      int windowIndex;
      MediaPeriodId periodId;
      byte kind = this.kind;
      Config listener = this.listener;
      Pair pair = this.pair;
      EventForwarder owner = this.owner;
      switch(kind) {
      case 0:
         dispatcher = owner.sourceRegistry.refresher;
         // pair.first must be a non-null Integer, because unboxing null throws.
         windowIndex = ((Integer)pair.first).intValue();
         periodId = (MediaPeriodId)pair.second;
         periodId.getClass();
         dispatcher.onUpstreamDiscarded(windowIndex, periodId, listener);
         return;
      default:
         dispatcher = owner.sourceRegistry.refresher;
         windowIndex = ((Integer)pair.first).intValue();
         periodId = (MediaPeriodId)pair.second;
         dispatcher.onDownstreamFormatChanged(windowIndex, periodId, listener);
      }
   }
}
