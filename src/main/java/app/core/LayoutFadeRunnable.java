/*
 * Runnable that animates a LinearLayout back to full opacity and zero vertical offset, using the
 * shared AppSettings interpolator.
 */
package app.core;

import android.widget.LinearLayout;

public final class LayoutFadeRunnable implements Runnable {
   public final byte kind;
   public final LinearLayout layout;

   @Override
   public final void run() {
      // Only the duration depends on kind. Kind 0 runs for 200 ms and any other value runs for 220
      // ms. Both animate from whatever alpha and translation the layout currently has.
      switch (this.kind) {
         case 0:
            this.layout.animate()
                        .alpha(1.0F)
                           .translationY(0.0F)
                           .setDuration(200L)
                           .setInterpolator(AppSettings.INTERPOLATOR)
                           .start();
            break;
         default:
            this.layout.animate()
                        .alpha(1.0F)
                           .translationY(0.0F)
                           .setDuration(220L)
                           .setInterpolator(AppSettings.INTERPOLATOR)
                           .start();
      }
   }

   public LayoutFadeRunnable(LinearLayout layout, byte kind) {
      this.kind = kind;
      this.layout = layout;
   }
}
