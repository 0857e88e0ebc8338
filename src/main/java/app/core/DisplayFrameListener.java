/*
 * Base for listeners that track display changes and frame timing. Subclasses supply
 * onDisplayChanged, startListening and stopListening, while display add and remove events are
 * ignored.
 */
package app.core;

import android.hardware.display.DisplayManager;
import android.view.Choreographer;

public abstract class DisplayFrameListener implements DisplayManager.DisplayListener {
   public final Choreographer choreographer;
   public final DisplayManager displayManager;
   /**
    * Volatile, so other threads read the latest time; both times start at -9223372036854775807
    * until a subclass records one.
    */
   public volatile long lastFrameTime;
   public volatile long lastRefreshTime;

   public DisplayFrameListener(Choreographer choreographer, DisplayManager displayManager) {
      this.choreographer = choreographer;
      this.displayManager = displayManager;
      this.lastFrameTime = -9223372036854775807L;
      this.lastRefreshTime = -9223372036854775807L;
   }

   @Override
   public final void onDisplayAdded(int displayId) {
   }

   @Override
   public final void onDisplayRemoved(int displayId) {
   }

   public abstract void startListening();

   public abstract void stopListening();
}
