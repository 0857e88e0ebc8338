/*
 * Click handler for one tab of a TV-style settings screen. At construction it captures every view,
 * holder and list that the tab renderer needs, together with the shared MutableInt that records
 * the active tab. On click it writes its own mode into that shared state, re-renders through
 * StringUtils2.renderTab, and then moves focus. Several listeners can share the same MutableInt,
 * and the last one clicked sets the value they all see. The Holder arguments are filled elsewhere;
 * the open-TV button holder must be filled before any click.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public final class TvButtonClickListener implements View.OnClickListener {
   public final int mode;
   public final Activity activity;
   public final Dialog dialog;
   public final View rootView;
   public final LinearLayout tvPanel, bottomPanel;
   public final TextView titleView, subtitleView, detailView, labelView, summaryView, hintView, footerView;
   public final ImageView imageView;
   public final FrameLayout frame;
   public final HashMap cache;
   public final MutableInt state;
   public final Holder settingsButton, tvPanelButton, focusButton, buttonY, buttonZ, buttonA;
   public final ThemeColors resources;
   public final BooleanHolder adapterHolder, footerHolder;
   public final ArrayList itemsA, itemsB;

   /**
    * The parameter order differs from the field order; tvButton is stored as tvPanelButton and is
    * later read as the open-TV button.
    */
   public TvButtonClickListener(MutableInt state, int mode, Holder tvButton, LinearLayout tvPanel, Holder settingsButton, TextView titleView, TextView subtitleView, TextView detailView, TextView summaryView, BooleanHolder adapterHolder, TextView labelView, Activity activity, ThemeColors resources, View rootView, LinearLayout bottomPanel, Holder focusButton, TextView hintView, HashMap cache, FrameLayout frame, ImageView imageView, TextView footerView, BooleanHolder footerHolder, ArrayList itemsA, ArrayList itemsB, Holder buttonY, Holder buttonZ, Holder buttonA, Dialog dialog) {
      this.state = state;
      this.mode = mode;
      this.tvPanelButton = tvButton;
      this.tvPanel = tvPanel;
      this.settingsButton = settingsButton;
      this.titleView = titleView;
      this.subtitleView = subtitleView;
      this.detailView = detailView;
      this.summaryView = summaryView;
      this.adapterHolder = adapterHolder;
      this.labelView = labelView;
      this.activity = activity;
      this.resources = resources;
      this.rootView = rootView;
      this.bottomPanel = bottomPanel;
      this.focusButton = focusButton;
      this.hintView = hintView;
      this.cache = cache;
      this.frame = frame;
      this.imageView = imageView;
      this.footerView = footerView;
      this.footerHolder = footerHolder;
      this.itemsA = itemsA;
      this.itemsB = itemsB;
      this.buttonY = buttonY;
      this.buttonZ = buttonZ;
      this.buttonA = buttonA;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      MutableInt mutableInt = this.state;

      // The shared state is set before rendering, because renderTab receives this MutableInt
      // together with the mode.
      mutableInt.value = this.mode;
      StringUtils2.renderTab(this.settingsButton, this.titleView, this.subtitleView, this.detailView, this.summaryView, this.adapterHolder, this.labelView, this.activity, this.resources, this.rootView, this.bottomPanel, this.tvPanelButton, this.focusButton, mutableInt, this.hintView, this.cache, this.frame, this.imageView, this.footerView, this.footerHolder, this.itemsA, this.itemsB, this.buttonY, this.buttonZ, this.buttonA, this.dialog, this.mode);

      Holder holder = this.tvPanelButton;
      Object obj = holder.value;
      // Fails when the open-TV button was never assigned; throwUninitialized is called, and if it
      // returns, throw null raises a NullPointerException.
      if (obj == null) {
         StringUtils2.throwUninitialized("openTvBtn");
         throw null;
      }
      // Focus goes to the open-TV button when it is visible after rendering; otherwise it goes to
      // the TV panel, so the focus always lands on a visible control.
      if (((LinearLayout) obj).getVisibility() == android.view.View.VISIBLE) {
         obj = holder.value;
         if (obj != null) {
            ((LinearLayout) obj).requestFocus();
         } else {
            StringUtils2.throwUninitialized("openTvBtn");
            throw null;
         }
      } else {
         this.tvPanel.requestFocus();
      }
   }
}
