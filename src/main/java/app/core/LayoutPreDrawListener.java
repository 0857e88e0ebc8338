/*
 * Defers one MainActivity task until the layout is about to be drawn for the first time: the
 * listener removes itself on the first pre-draw pass and posts a MainActivityTask of kind 4 to the
 * activity's UI handler.
 */
package app.core;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import ru.brivotra.launcher.MainActivity;

public final class LayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
   public final FrameLayout layout;
   public final MainActivity activity;

   public LayoutPreDrawListener(FrameLayout layout, MainActivity activity) {
      this.layout = layout;
      this.activity = activity;
   }

   @Override
   public final boolean onPreDraw() {
      View layout = this.layout;
      // Removing a listener through a dead ViewTreeObserver throws, hence the isAlive check.
      if(layout.getViewTreeObserver().isAlive()) {
         layout.getViewTreeObserver().removeOnPreDrawListener(this);
      }

      MainActivity activity = this.activity;
      activity.uiHandler.post(new MainActivityTask(activity, (byte)4));
      // Returning true lets the current frame draw.
      return true;
   }
}
