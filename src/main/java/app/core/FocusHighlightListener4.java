/*
 * Updates a launcher item when its focus changes. A focused, selected item with a label other than
 * "none" gets a background. The background is built once, as either a glass surface or a glow, and
 * cached in the shared holder. Alpha and title visibility track focus. Only unselected items are
 * scaled. On focus the item gives tap feedback and pushes the card's key to the launcher's status
 * text and display mode.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import ru.brivotra.launcher.MainActivity;

public final class FocusHighlightListener4 implements View.OnFocusChangeListener {
    public final boolean selected;
    public final String label;
    public final Holder entry;
    public final boolean animated;
    public final GlassManager shadowHelper;
    public final float scale;
    public final MainActivity activity;
    public final ThemeColors sizing;
    public final TextView titleView;
    public final LauncherActions info;
    public final KeyedLabel card;

    public FocusHighlightListener4(boolean selected, String label, Holder entry, boolean animated, GlassManager shadowHelper, float scale, MainActivity activity, ThemeColors sizing, TextView titleView, LauncherActions info, KeyedLabel card) {
        this.selected = selected;
        this.label = label;
        this.entry = entry;
        this.animated = animated;
        this.shadowHelper = shadowHelper;
        this.scale = scale;
        this.activity = activity;
        this.sizing = sizing;
        this.titleView = titleView;
        this.info = info;
        this.card = card;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        boolean selected = this.selected;
        String label = this.label;
        Holder holder = this.entry;
        boolean animated = this.animated;
        GlassManager imagePlaceholder = this.shadowHelper;
        float f = this.scale;
        MainActivity mainActivity = this.activity;
        ThemeColors themeColors = this.sizing;
        TextView textView = this.titleView;
        LauncherActions launcherActions = this.info;
        KeyedLabel keyedLabel = this.card;
        if (hasFocus && selected && !label.equals("none")) {
            Object background = holder.value;
            // The background is built only the first time and then reused from the holder on every
            // later focus.
            if (background == null) {
                if (animated) {
                    background = imagePlaceholder.getGlassDrawable(view, 19.0f, f, true);
                } else {
                    background = Prefs.focusBorder(mainActivity, themeColors, false, 19.0f, false);
                }
                holder.value = background;
            }
            view.setBackground((Drawable) background);
        } else {
            view.setBackground(null);
        }
        float targetScale = 1.0f;
        // Focused items are fully opaque, selected ones are set to 0.84 and all others to 0.62.
        view.setAlpha(hasFocus ? 1.0f : (selected ? 0.84f : 0.62f));
        if (textView != null) {
            // 0 is VISIBLE and 4 is INVISIBLE, so the hidden title still keeps its layout space.
            textView.setVisibility(hasFocus ? 0 : 4);
        }
        // The pivot sits 14 dp from the left edge, so scaling grows the item mostly to the right.
        view.setPivotX(AppStyle.dpToPx(mainActivity, 14.0f));
        // Selected items are never rescaled here and keep whatever scale they already have.
        if (!selected) {
            if (hasFocus) {
                targetScale = 1.05f;
            }
            view.animate().cancel();
            if (AppStyle.isMotionEnabled(mainActivity)) {
                view.animate().scaleX(targetScale).scaleY(targetScale).setDuration(160L).setInterpolator(Prefs.interpolator).start();
            } else {
                view.setScaleX(targetScale);
                view.setScaleY(targetScale);
            }
        }
        if (hasFocus) {
            AppStyle.tapFeedback(view);
            launcherActions.setStatusText(keyedLabel.getKey());
            // The display mode depends on both the key and whether the card is an ActionItem.
            launcherActions.setDisplayMode(Prefs.displayModeFor(keyedLabel.getKey(), keyedLabel instanceof ActionItem));
        }
    }
}
