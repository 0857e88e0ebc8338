/*
 * Focus of a card in the focus home's tray. Focused, the card takes the stroked focus background
 * as foreground and grows from its top-left corner by cardCorner (its height-to-width ratio), its
 * label fades in beside it, the tray scrolls the card's slot to the start, and the large preview
 * above shows the card's entry (ActivationManager.bindPreview). Unfocused, the card shrinks back and
 * its label fades out.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import ru.brivotra.launcher.MainActivity;

public final class FocusLabelController implements View.OnFocusChangeListener {
    public final GradientDrawable focusBackground;
    public final float focusScale;
    public final TextView cardLabel;
    public final boolean motion;
    public final LauncherActions actions;
    public final KeyedLabel item;
    public final FrameLayout slot;
    public final int cardHeight;
    public final int labelGap;
    public final int labelWidth;
    public final MainActivity activity;
    public final HorizontalScrollView scroll;
    public final TextView previewLabel;
    public final GradientDrawable previewBackdrop;
    public final ImageView previewIcon;
    public final AppIconLoader loader;
    public final Holder pendingIcon;
    public final boolean animateGlyph;
    public final ImageView glyph;
    public final LinearLayout workPanel;
    public final Holder shownKey;
    public final HashMap icons;
    public final LinearLayout tray;
    public final float trayPadding;

    public FocusLabelController(GradientDrawable focusBackground, float focusScale, TextView cardLabel, boolean motion, LauncherActions actions,
            KeyedLabel item, FrameLayout slot, int cardHeight, int labelGap, int labelWidth, MainActivity activity, HorizontalScrollView scroll,
            TextView previewLabel, GradientDrawable previewBackdrop, ImageView previewIcon, AppIconLoader loader, Holder pendingIcon,
            boolean animateGlyph, ImageView glyph, LinearLayout workPanel, Holder shownKey, HashMap icons, LinearLayout tray, float trayPadding) {
        this.focusBackground = focusBackground;
        this.focusScale = focusScale;
        this.cardLabel = cardLabel;
        this.motion = motion;
        this.actions = actions;
        this.item = item;
        this.slot = slot;
        this.cardHeight = cardHeight;
        this.labelGap = labelGap;
        this.labelWidth = labelWidth;
        this.activity = activity;
        this.scroll = scroll;
        this.previewLabel = previewLabel;
        this.previewBackdrop = previewBackdrop;
        this.previewIcon = previewIcon;
        this.loader = loader;
        this.pendingIcon = pendingIcon;
        this.animateGlyph = animateGlyph;
        this.glyph = glyph;
        this.workPanel = workPanel;
        this.shownKey = shownKey;
        this.icons = icons;
        this.tray = tray;
        this.trayPadding = trayPadding;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        ((FrameLayout) view).setForeground(hasFocus ? this.focusBackground : null);
        float scale = hasFocus ? this.focusScale : 1.0f;
        float labelAlpha = hasFocus ? 1.0f : 0.0f;
        TextView label = this.cardLabel;
        if (hasFocus) {
            label.setVisibility(View.VISIBLE);
        }
        if (this.motion) {
            view.animate().scaleX(scale).scaleY(scale).setDuration(180L).start();
            label.animate().alpha(labelAlpha).setDuration(180L)
                    .withEndAction(() -> label.setVisibility(label.getAlpha() == 0.0f ? View.INVISIBLE : View.VISIBLE)).start();
        } else {
            view.setScaleX(scale);
            view.setScaleY(scale);
            label.setAlpha(labelAlpha);
            if (!hasFocus) {
                label.setVisibility(View.INVISIBLE);
            }
        }
        if (!hasFocus) {
            return;
        }
        this.slot.bringToFront();
        int target = this.slot.getLeft();
        if (this.motion) {
            this.scroll.smoothScrollTo(target, 0);
        } else {
            this.scroll.scrollTo(target, 0);
        }
        // shownKey is the key whose icon the preview last asked for; loadCachedIcon skips a repeat.
        ActivationManager.bindPreview(this.previewLabel, this.previewBackdrop, this.activity, this.previewIcon, this.loader, this.pendingIcon,
                this.animateGlyph, this.glyph, this.workPanel, this.actions, this.shownKey, this.icons, this.item, false);
    }
}
