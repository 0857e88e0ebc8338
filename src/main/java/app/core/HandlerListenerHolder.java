/*
 * Pairs a Handler with the Dispatcher it delivers to, and keeps a released flag that starts false.
 */
package app.core;

import android.os.Handler;

public final class HandlerListenerHolder {
  public final Handler handler;
  public final Dispatcher listener;
  public boolean released;

  public HandlerListenerHolder(Handler h, Dispatcher l) {
    this.handler = h;
    this.listener = l;
  }
}
