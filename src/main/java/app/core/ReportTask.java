/*
 * Runnable that posts one event, with an ErrorHandlerCallback, to the Dispatcher reached through
 * eventDispatcher.listener.player.dispatcher. The constructor used fixes type. run switches on type
 * to choose the event code, the callback's byte argument, and whether the target id comes from
 * currentId() or from the dispatcher's current value.
 */
package app.core;

import java.io.Serializable;

/** Dispatches one event, selected by {@code type}, through the listener's dispatcher. */
public final class ReportTask implements Runnable {
  public final CallbackPoster eventDispatcher;

  /**
   * Each constructor sets this: text plus two longs gives 0, int plus long gives 2, long plus int
   * gives 3, and Format plus Record gives 5. The last constructor stores any byte the caller
   * passes, and it is the only way to get 1 or 4.
   */
  public final byte type;

  public ReportTask(final CallbackPoster eventDispatcher, final int code, final long someInfo) {
    this.type = 2;
    this.eventDispatcher = eventDispatcher;
  }

  public ReportTask(final CallbackPoster eventDispatcher, final String text, final long someInfo1, final long someInfo2) {
    this.type = 0;
    this.eventDispatcher = eventDispatcher;
  }

  public ReportTask(final CallbackPoster eventDispatcher, final long allocationSize, final int code) {
    this.type = 3;
    this.eventDispatcher = eventDispatcher;
  }

  public ReportTask(final CallbackPoster eventDispatcher, final Format format, final Record decoderCounters) {
    this.type = 5;
    this.eventDispatcher = eventDispatcher;
  }

  public ReportTask(final CallbackPoster eventDispatcher, final Serializable decoderName2, final byte type) {
    this.type = type;
    this.eventDispatcher = eventDispatcher;
  }

  @Override
  public final void run() {
    switch (this.type) {
      case 0: {
        final Dispatcher mediaSourceEventDispatcher =
            this.eventDispatcher.listener.player.dispatcher;
        mediaSourceEventDispatcher.dispatch(mediaSourceEventDispatcher.currentId(), 1016,
            new ErrorHandlerCallback((byte) 13));
        break;
      }
      case 1: {
        final Dispatcher mediaSourceEventDispatcher =
            this.eventDispatcher.listener.player.dispatcher;
        mediaSourceEventDispatcher.dispatch(mediaSourceEventDispatcher.currentId(), 1019,
            new ErrorHandlerCallback((byte) 3));
        break;
      }
      case 2: {
        final Dispatcher mediaSourceEventDispatcher =
            this.eventDispatcher.listener.player.dispatcher;
        mediaSourceEventDispatcher.dispatch(
            mediaSourceEventDispatcher.idFor((MediaPeriodId) mediaSourceEventDispatcher.queueTracker.currentPeriodId), 1018,
            new ErrorHandlerCallback((byte) 4));
        break;
      }
      case 3: {
        final Dispatcher mediaSourceEventDispatcher =
            this.eventDispatcher.listener.player.dispatcher;
        mediaSourceEventDispatcher.dispatch(
            mediaSourceEventDispatcher.idFor((MediaPeriodId) mediaSourceEventDispatcher.queueTracker.currentPeriodId), 1021,
            new ErrorHandlerCallback((byte) 5));
        break;
      }
      case 4: {
        final Dispatcher mediaSourceEventDispatcher2 =
            this.eventDispatcher.listener.player.dispatcher;
        mediaSourceEventDispatcher2.dispatch(mediaSourceEventDispatcher2.currentId(), 1030,
            new ErrorHandlerCallback((byte) 2));
        break;
      }
      // Reached by type 5 and by any byte other than 0 to 4.
      default: {
        final Dispatcher mediaSourceEventDispatcher3 =
            this.eventDispatcher.listener.player.dispatcher;
        mediaSourceEventDispatcher3.dispatch(mediaSourceEventDispatcher3.currentId(), 1017,
            new ErrorHandlerCallback((byte) 8));
        break;
      }
    }
  }
}
