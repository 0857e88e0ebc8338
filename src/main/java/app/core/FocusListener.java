/*
 * Focus listeners of several home views, chosen by mode. Mode 0, a tile of the all-apps grid:
 * focused, the tile is remembered as the focused chip, its box grows to 1.06 with the shared
 * focus ring as foreground, its label turns opaque and the wallpaper takes the tile's accent;
 * unfocused, the box shrinks back with its own stroke and the label dims to 0.72. Mode 3, the
 * voice button of the search keyboard, takes the look of a keyboard key.
 */
package app.core;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.brivotra.launcher.MainActivity;

public final class FocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final Holder focusedChip;
    public final FrameLayout box;
    public final Holder animation;
    public final Drawable idleForeground;
    public final Drawable focusRing;
    public final TextView label;
    public final MainActivity activity;
    public final LauncherActions actions;
    public final String key;
    public final int accent;
    /** Mode 3, the voice button of the search keyboard: its focused background and glyph. */
    public final android.graphics.drawable.GradientDrawable focusedBackground;
    public final VoiceIcon voiceIcon;

    public FocusListener(Holder focusedChip, FrameLayout box, Holder animation, Drawable idleForeground, Drawable focusRing, TextView label,
            MainActivity activity, LauncherActions actions, String key, int accent) {
        this.mode = 0;
        this.focusedChip = focusedChip;
        this.box = box;
        this.animation = animation;
        this.idleForeground = idleForeground;
        this.focusRing = focusRing;
        this.label = label;
        this.activity = activity;
        this.actions = actions;
        this.key = key;
        this.accent = accent;
        this.focusedBackground = null;
        this.voiceIcon = null;
    }

    public FocusListener(FrameLayout button, android.graphics.drawable.GradientDrawable focusedBackground, VoiceIcon voiceIcon) {
        this.mode = 3;
        this.box = button;
        this.focusedBackground = focusedBackground;
        this.voiceIcon = voiceIcon;
        this.focusedChip = null;
        this.animation = null;
        this.idleForeground = null;
        this.focusRing = null;
        this.label = null;
        this.activity = null;
        this.actions = null;
        this.key = null;
        this.accent = 0;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (this.mode == 3) {
            // Like a keyboard key: light plate and dark glyph while focused, a faint plate and a
            // white glyph otherwise, with the key's scale.
            this.box.setBackground(hasFocus ? this.focusedBackground : AppStyle.createRoundedDrawable(view.getContext(), 419430399, 23.0f));
            this.voiceIcon.setColor(hasFocus ? AppStyle.darkColor : -1);
            float target = hasFocus ? 1.08f : 1.0f;
            view.animate().cancel();
            if (AppStyle.isMotionEnabled(view.getContext())) {
                view.animate().scaleX(target).scaleY(target).setDuration(100L).start();
            } else {
                view.setScaleX(target);
                view.setScaleY(target);
            }
            if (hasFocus) {
                AppStyle.tapFeedback(view);
            }
            return;
        }
        FrameLayout box = this.box;
        ValueAnimator running = (ValueAnimator) this.animation.value;
        if (running != null && this.focusedChip.value == view) {
            running.cancel();
        }
        float scale = hasFocus ? 1.06f : 1.0f;
        if (hasFocus) {
            this.focusedChip.value = view;
            this.actions.setDisplayMode(this.accent);
        } else if (this.focusedChip.value == view) {
            this.focusedChip.value = null;
        }
        box.setForeground(hasFocus ? this.focusRing : this.idleForeground);
        this.label.setAlpha(hasFocus ? 1.0f : 0.72f);
        if (AppStyle.isMotionEnabled(this.activity)) {
            ValueAnimator animator = ValueAnimator.ofFloat(box.getScaleX(), scale);
            animator.setDuration(160L);
            animator.addUpdateListener(a -> {
                float value = ((Float) a.getAnimatedValue()).floatValue();
                box.setScaleX(value);
                box.setScaleY(value);
            });
            this.animation.value = animator;
            animator.start();
        } else {
            box.setScaleX(scale);
            box.setScaleY(scale);
        }
    }
}
