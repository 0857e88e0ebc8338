/*
 * Sends message 2 to the player's handler when the player is set to always wake up, when its
 * listener is active, or when a wake-up was requested; otherwise it does nothing.
 */
package app.core;

public final class DismissHelper {
  public final PlayerInstance target;

  public DismissHelper(PlayerInstance target) {
    this.target = target;
  }

  public final void dispatch() {
    PlayerInstance instance = this.target;
    if (!instance.alwaysWakeUp) {
      // Fails fast when the listener is missing.
      if (instance.listenerActive) instance.wakeUpListener.getClass();
      else if (!instance.wakeUpRequested) return;
    }
    instance.handler.sendEmptyMessage(2);
  }
}
