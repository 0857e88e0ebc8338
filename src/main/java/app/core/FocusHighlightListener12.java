/*
 * Focus listener shared by two kinds of tiles, chosen by the constructor used: mode 0 for
 * UtilityItem views in MainActivity and mode 1 for gallery tiles in SettingsActivity. The fields
 * are typed Object because each mode stores different things in them, and onFocusChange casts them
 * back per mode. Both modes swap in a focus background and scale the view up on focus and back on
 * blur, animating only when motion is enabled.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class FocusHighlightListener12 implements View.OnFocusChangeListener {
  /**
   * Set to 0 or 1 by the constructor; onFocusChange branches on it.
   */
  public final byte mode;

  public final Object background;

  /**
   * Holds the UtilityItem in mode 0 and the SettingsActivity in mode 1.
   */
  public final Object context;

  /**
   * In mode 0 this is the label color (the maxW argument); in mode 1 it is the baseDim passed to
   * rootKeys.
   */
  public final int textColor;

  public final Object host;

  /**
   * Holds the reason string in mode 0 and the GalleryItem in mode 1.
   */
  public final Object item;

  /**
   * Holds labelSize for the label typeface in mode 0 and the SettingsItem in mode 1.
   */
  public final Object payload;

  public FocusHighlightListener12(
      Drawable focusBg, MainActivity host, UtilityItem item, int maxW, String labelSize, String reason) {
    this.mode = (byte) 0;
    this.background = focusBg;
    this.host = host;
    this.context = item;
    this.textColor = maxW;
    this.payload = labelSize;
    this.item = reason;
  }

  public FocusHighlightListener12(
      FrameLayout container,
      GradientDrawable focusBg,
      SettingsActivity activity,
      SettingsItem item,
      GalleryItem group,
      int baseDim) {
    this.mode = (byte) 1;
    this.background = container;
    this.host = focusBg;
    this.context = activity;
    this.payload = item;
    this.item = group;
    this.textColor = baseDim;
  }

  @Override
  public final void onFocusChange(View view, boolean focused) {
    float s;
    byte mode = this.mode;
    if (mode == 0) {
      Drawable background = (Drawable) this.background;
      MainActivity host = (MainActivity) this.host;
      UtilityItem item = (UtilityItem) this.context;
      int maxW = this.textColor;
      String labelSize = (String) this.payload;
      String reason = (String) this.item;
      view.setBackground(focused ? background : null);
      view.setAlpha(focused ? 1f : 0.86f);
      float target = focused ? 1.12f : 1f;
      // Cancelling first stops a scale still running from the previous focus change from
      // overriding the new target.
      view.animate().cancel();
      if (AppStyle.isMotionEnabled(host)) {
        view
            .animate()
            .scaleX(target)
            .scaleY(target)
            .setDuration(120L)
            .setInterpolator(AppSettings.interpolator)
            .start();
      } else {
        view.setScaleX(target);
        view.setScaleY(target);
      }
      if (focused) {
        AppStyle.tapFeedback(view);
        TextView label = host.utilFocusLabel;
        label.setText(item.label);
        TextView fl = host.utilFocusLabel;
        fl.setTextColor(maxW);
        TextView fl2 = host.utilFocusLabel;
        int weight;
        String wt = AppSettings.getString(host, "textWeight");
        // Weights follow the textWeight setting, with 500 for any other value.
        switch (wt) {
          case "bold": weight = 700; break;
          case "regular": weight = 400; break;
          case "light": weight = 300; break;
          default: weight = 500; break;
        }
        fl2.setTypeface(AppStyle.loadTypeface(weight, host, labelSize));
        TextView fl3 = host.utilFocusLabel;
        fl3.setVisibility(View.VISIBLE);
      } else {
        // On blur the label is hidden (8 is View.GONE), except for reason icons, where
        // HomeActionRunnable is posted to the label instead and runs after the current focus
        // change.
        if (!reason.equals("icons")) {
          TextView fl = host.utilFocusLabel;
          fl.setVisibility(8);
        }
        else {
          TextView fl = host.utilFocusLabel;
          fl.post(new HomeActionRunnable(host, (byte) 14));
        }
      }
      return;
    }
    FrameLayout host = (FrameLayout) this.background;
    GradientDrawable host2 = (GradientDrawable) this.host;
    SettingsActivity sa = (SettingsActivity) this.context;
    SettingsItem item = (SettingsItem) this.payload;
    GalleryItem group = (GalleryItem) this.item;
    int baseDim = this.textColor;
    host.setBackground(focused ? host2 : null);
    if (focused) s = 1.04f; else s = 1f;
    host.animate().cancel();
    if (AppStyle.isMotionEnabled(sa)) {
      // withLayer renders the tile through a hardware layer for the duration of the animation.
      host.animate().scaleX(s).scaleY(s).setDuration(130L).setInterpolator(AppSettings.interpolator).withLayer().start();
    } else {
      host.setScaleX(s); host.setScaleY(s);
    }
    // Only gaining focus updates settings state: it calls rootKeys with baseDim and the item,
    // gives tap feedback and sets accessTitle to gal:<group id>.
    if (focused) { SettingsActivity.rootKeys(sa, baseDim, item); AppStyle.tapFeedback(view); sa.accessTitle = "gal:".concat(group.id); }
  }
}
