/*
 * Tracks an enabled flag and posts state updates to a handler on the playback looper, with a
 * second handler on the main looper for a delayed task. setEnabled reacts only to a real change,
 * and reports it only once ready is true. notifyState either posts a single background action, or
 * posts a background action plus a one-second main-thread task that share one AtomicBoolean.
 */
package app.core;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DelayedStateNotifier {

  public final ContextWrapper2 contextHolder;

  public final HandlerWrapper backgroundHandler;
  public final HandlerWrapper mainHandler;

  public boolean enabled;

  public boolean ready;



  public DelayedStateNotifier(final Context context, final Looper playbackLooper, final Clock clock) {
    // Keeps the application context rather than the context passed in.
    this.contextHolder = new ContextWrapper2((Object) context.getApplicationContext());
    this.backgroundHandler = clock.createHandler(playbackLooper, null);
    this.mainHandler = clock.createHandler(Looper.getMainLooper(), null);
  }

  public final void setEnabled(final boolean enabled) {
    // Repeated calls with the current value do nothing.
    if (this.enabled != enabled) {
      this.enabled = enabled;
      if (this.ready) {
        notifyState(true, enabled);
      }
    }
  }

  public final void notifyState(final boolean ready, final boolean enabled) {
    final HandlerWrapper handler = this.backgroundHandler;
    // When both are true, only one background action is posted and no delayed task is scheduled.
    if (ready && enabled) {
      handler.post(new ConnectivityAction(this, ready, enabled, (byte) 2));
      return;
    }
    // The main-thread task runs after one second unless the background action clears the flag first.
    final AtomicBoolean shouldUpdate = new AtomicBoolean(true);
    final BackgroundTask2 timeoutTask = new BackgroundTask2(this, shouldUpdate, (byte) 9);
    this.mainHandler.handler.postDelayed(timeoutTask, 1000L);
    handler.post(new DispatchAction(this, shouldUpdate, ready, enabled));
  }
}
