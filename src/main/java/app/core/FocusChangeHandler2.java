/*
 * Restyles a launcher card whenever it gains or loses focus, and on focus gain it also updates
 * shared navigation state. Text colors, tint, border stroke, content alpha, scale and elevation
 * are all derived from the focused flag. On gain, the handler sends the label to the details
 * presenter, records the card's position in one of two shared cursors, refreshes the page
 * indicator and, when auto-scroll is off, scrolls the row to the column held in a shared counter.
 * The MutableInt holders are shared with other handlers, so writes here are seen by every card in
 * the same row.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.brivotra.launcher.MainActivity;

public final class FocusChangeHandler2 implements View.OnFocusChangeListener {
   public final FocusBorderView focusVisual;
   public final TextView titleView;
   public final int titleFocusColor;
   public final int titleColor;
   public final TextView subtitleView;
   public final int subtitleColor;
   public final TextView badgeView;
   public final int badgeFocusColor;
   public final int badgeColor;
   public final HomeCard itemInfo;
   public final View backgroundView;
   /**
    * Holds the card's border drawable, which may still be null at focus time; in that case the
    * stroke step is skipped.
    */
   public final Holder backgroundHolder;
   public final MainActivity activity;
   public final boolean highlighted;
   public final View contentView;
   public final boolean animated;
   public final LauncherActions detailsPresenter;
   public final int selectedIndex;
   /**
    * Picks which side of the shared state this card updates: false uses primaryCursor and
    * leftCounter, true uses secondaryCursor and rightCounter.
    */
   public final boolean direction;
   public final MutableInt primaryCursor;
   public final MutableInt secondaryCursor;
   public final int scrollOffset;
   public final AutoScrollGroup scroller;
   public final MutableInt leftCounter;
   public final MutableInt rightCounter;
   public final TextView statusView;
   public final Holder itemHolder;
   public final GradientDrawable strokeDrawable;
   public final int colorIndex;
   public final TextView extraView1;
   public final TextView extraView2;
   public final TextView extraView3;
   public final TextView extraView4;
   public final TextView extraView5;
   public final TextView extraView6;

   public FocusChangeHandler2(FocusBorderView focusVisual, TextView titleView, int titleFocusColor, int titleColor, TextView subtitleView, int subtitleColor, TextView badgeView, int badgeFocusColor, int badgeColor, HomeCard itemInfo, View backgroundView, Holder backgroundHolder, MainActivity activity, boolean highlighted, View contentView, boolean animated, LauncherActions detailsPresenter, int selectedIndex, int direction, MutableInt primaryCursor, MutableInt secondaryCursor, int scrollOffset, AutoScrollGroup scroller, MutableInt leftCounter, MutableInt rightCounter, TextView statusView, Holder itemHolder, GradientDrawable strokeDrawable, int colorIndex, TextView extraView1, TextView extraView2, TextView extraView3, TextView extraView4, TextView extraView5, TextView extraView6) {
      this.focusVisual = focusVisual;
      this.titleView = titleView;
      this.titleFocusColor = titleFocusColor;
      this.titleColor = titleColor;
      this.subtitleView = subtitleView;
      this.subtitleColor = subtitleColor;
      this.badgeView = badgeView;
      this.badgeFocusColor = badgeFocusColor;
      this.badgeColor = badgeColor;
      this.itemInfo = itemInfo;
      this.backgroundView = backgroundView;
      this.backgroundHolder = backgroundHolder;
      this.activity = activity;
      this.highlighted = highlighted;
      this.contentView = contentView;
      this.animated = animated;
      this.detailsPresenter = detailsPresenter;
      this.selectedIndex = selectedIndex;
      // The int argument becomes a boolean here, and any nonzero value means true.
      this.direction = direction != 0;
      this.primaryCursor = primaryCursor;
      this.secondaryCursor = secondaryCursor;
      this.scrollOffset = scrollOffset;
      this.scroller = scroller;
      this.leftCounter = leftCounter;
      this.rightCounter = rightCounter;
      this.statusView = statusView;
      this.itemHolder = itemHolder;
      this.strokeDrawable = strokeDrawable;
      this.colorIndex = colorIndex;
      this.extraView1 = extraView1;
      this.extraView2 = extraView2;
      this.extraView3 = extraView3;
      this.extraView4 = extraView4;
      this.extraView5 = extraView5;
      this.extraView6 = extraView6;
   }

   @Override
   public final void onFocusChange(View view, boolean focused) {
      FocusBorderView focusVisual = this.focusVisual;
      TextView titleView = this.titleView;
      int titleFocusColor = this.titleFocusColor;
      int titleColor = this.titleColor;
      TextView subtitleView = this.subtitleView;
      int subtitleColor = this.subtitleColor;
      TextView badgeView = this.badgeView;
      int badgeFocusColor = this.badgeFocusColor;
      int badgeColor = this.badgeColor;
      HomeCard itemInfo = this.itemInfo;
      View backgroundView = this.backgroundView;
      Holder backgroundHolder = this.backgroundHolder;
      MainActivity activity = this.activity;
      boolean highlighted = this.highlighted;
      View contentView = this.contentView;
      boolean animated = this.animated;
      LauncherActions detailsPresenter = this.detailsPresenter;
      int index = this.selectedIndex;
      boolean direction = this.direction;
      MutableInt primaryCursor = this.primaryCursor;
      MutableInt secondaryCursor = this.secondaryCursor;
      int scrollOffset = this.scrollOffset;
      AutoScrollGroup scroller = this.scroller;
      MutableInt leftCounter = this.leftCounter;
      MutableInt rightCounter = this.rightCounter;
      TextView statusView = this.statusView;
      Holder itemHolder = this.itemHolder;
      GradientDrawable strokeDrawable = this.strokeDrawable;
      int colorIndex = this.colorIndex;
      TextView extraView1 = this.extraView1;
      TextView extraView2 = this.extraView2;
      TextView extraView3 = this.extraView3;
      TextView extraView4 = this.extraView4;
      TextView extraView5 = this.extraView5;
      TextView extraView6 = this.extraView6;
      focusVisual.setFocusedVisual(focused);
      int titleTextColor;
      if(focused) {
         titleTextColor = titleFocusColor;
      } else {
         titleTextColor = titleColor;
      }

      titleView.setTextColor(titleTextColor);
      // The subtitle is optional. When focused it takes the title's focus color with a 0.72 alpha
      // factor, otherwise its own color with 0.45.
      if(subtitleView != null) {
         PathInterpolator subtitleInterpolator = Prefs.INTERPOLATOR;
         float textAlpha;
         int baseColor;
         if(focused) {
            textAlpha = 0.72F;
            baseColor = titleFocusColor;
         } else {
            textAlpha = 0.45F;
            baseColor = subtitleColor;
         }

         subtitleView.setTextColor(Prefs.withAlpha(textAlpha, baseColor));
      }

      if(badgeView != null) {
         int badgeTextColor;
         if(focused) {
            badgeTextColor = badgeFocusColor;
         } else {
            badgeTextColor = badgeColor;
         }

         badgeView.setTextColor(badgeTextColor);
      }

      String label = itemInfo.label;
      // The tint is applied only when the card allows tinting and its background is a
      // GradientDrawable; other drawable types are left unchanged.
      if(!itemInfo.noTint) {
         GradientDrawable tint = null;
         Drawable background = backgroundView.getBackground();
         if(background instanceof GradientDrawable) {
            tint = (GradientDrawable)background;
         }

         if(tint != null) {
            PathInterpolator tintInterpolator = Prefs.INTERPOLATOR;
            float tintAlpha;
            if(focused) {
               tintAlpha = 0.7F;
            } else {
               tintAlpha = 0.35F;
            }

            tint.setColor(Prefs.withAlpha(tintAlpha, subtitleColor));
         }
      }

      GradientDrawable border = (GradientDrawable)backgroundHolder.value;
      if(border != null) {
         FocusTarget borderScheme = AppStyle.colorScheme;
         // The stroke is at least 1 pixel, so a 0.8dp width that converts to 0 on a low-density
         // screen still draws a border.
         int strokeWidth = AppStyle.dpToPx(activity, 0.8F);
         if(strokeWidth < 1) {
            strokeWidth = 1;
         }

         int strokeColor;
         // There are four fixed stroke colors, one for each pairing of highlighted and focused.
         if(highlighted) {
            if(focused) {
               strokeColor = 1024792346;
            } else {
               strokeColor = 571807514;
            }
         } else {
            if(focused) {
               strokeColor = 1040187391;
            } else {
               strokeColor = 452984831;
            }
         }

         border.setStroke(strokeWidth, strokeColor);
      }

      // Unfocused cards are dimmed, and more so when the card has a secondary value: 0.88 without
      // one and 0.8 with one.
      float alpha;
      if(focused) {
         alpha = 1.0F;
      } else if(itemInfo.secondary == null) {
         alpha = 0.88F;
      } else {
         alpha = 0.8F;
      }

      float scale;
      if(focused) {
         scale = 1.035F;
      } else {
         scale = 1.0F;
      }

      float elevationDp;
      if(focused) {
         elevationDp = 12.0F;
      } else {
         elevationDp = 0.0F;
      }

      FocusTarget scheme = AppStyle.colorScheme;
      float elevation = (float)AppStyle.dpToPx(activity, elevationDp);
      // Running animations are cancelled first, so a quick focus-in and focus-out cannot let an
      // older animation overwrite the new target values.
      contentView.animate().cancel();
      view.animate().cancel();
      // Animated cards fade over 140 ms and scale over 150 ms; otherwise the same final values are
      // set at once.
      if(animated) {
         contentView.animate().alpha(alpha).setDuration(140L).start();
         view.animate().scaleX(scale).scaleY(scale).translationZ(elevation).setDuration(150L).setInterpolator(Prefs.INTERPOLATOR).start();
      } else {
         contentView.setAlpha(alpha);
         view.setScaleX(scale);
         view.setScaleY(scale);
         view.setTranslationZ(elevation);
      }

      // The remaining work runs only on focus gain; losing focus only restyles the card.
      if(focused) {
         AppStyle.tapFeedback(view);
         detailsPresenter.setStatusText(label);
         PathInterpolator modeInterpolator = Prefs.INTERPOLATOR;
         boolean hasDetail;
         if(itemInfo.detail != null) {
            hasDetail = true;
         } else {
            hasDetail = false;
         }

         // The display mode depends on the label and on whether the card has a detail.
         detailsPresenter.setDisplayMode(Prefs.displayModeFor(label, hasDetail));
         // Prefer the view's actual position within its row.
         ViewParent parent = view.getParent();
         LinearLayout row = null;
         if(parent instanceof LinearLayout) {
            row = (LinearLayout)parent;
         }

         // When the parent is not a LinearLayout, or indexOfChild returns -1, the index captured
         // at construction is used instead.
         if(row != null) {
            int childIndex = row.indexOfChild(view);
            Integer position;
            if(childIndex >= 0) {
               position = Integer.valueOf(childIndex);
            } else {
               position = null;
            }

            if(position != null) {
               index = position.intValue();
            }
         }

         if(!direction) {
            primaryCursor.value = index;
         } else {
            secondaryCursor.value = index;
         }

         // This runs after the cursor write, and the scroll below reads the left or right counter
         // only once this call has finished.
         ActivationManager.updatePreview(statusView, itemHolder, titleFocusColor, strokeDrawable, colorIndex, extraView1, badgeFocusColor, extraView2, extraView3, leftCounter, rightCounter, extraView4, extraView5, extraView6, itemInfo, index, scrollOffset, direction ? 1 : 0);
         // Manual scrolling happens only when the scroller does not allow auto-scroll. The target
         // is 172dp times the column: if 172dp converts to 344 px, column 3 gives 1032.
         if(!scroller.getAllowAutoScroll()) {
            int column;
            if(!direction) {
               column = leftCounter.value;
            } else {
               column = rightCounter.value;
            }

            int scrollX = AppStyle.dpToPx(activity, 172.0F) * column;
            // The scroll is posted so it runs after this focus callback, and it is skipped when
            // the scroller is already at the target.
            if(scrollX != scroller.getScrollX()) {
               view.post(new BlockerTask(scroller, scrollX, (byte)1));
            }
         }
      }
   }
}
