/*
 * Gives a view a rounded-rectangle outline sized to the view, with the radius scaled by the owning
 * HomeLayout's dp conversion. The outline's alpha depends on whether the view has a background and
 * on the owner's highlighted state.
 */
package app.core;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundRectOutlineProvider extends ViewOutlineProvider {
   public final float radius;
   public final HomeLayout owner;

   @Override
   public final void getOutline(View view, Outline outline) {
      view.getClass();
      outline.getClass();
      float r = this.radius;
      int w = view.getWidth();
      int h = view.getHeight();
      // The stored radius is in dp and is converted just before use, so it follows the owner's
      // current screen metrics.
      r = this.owner.dp(r);
      outline.setRoundRect(0, 0, w, h, r);
      boolean bg = view.getBackground() != null;
      // A view without a background gets alpha 0. With one, alpha is 0.42 when highlighted and
      // 0.78 otherwise.
      float alpha = 0.0F;
      if (bg) {
         alpha = this.owner.screenMetrics.highlighted ? 0.42F : 0.78F;
      }

      outline.setAlpha(alpha);
   }

   public RoundRectOutlineProvider(HomeLayout owner, float radius) {
      super();
      this.owner = owner;
      this.radius = radius;
   }
}
