/*
 * Reacts to focus changes on three kinds of tiles with one listener class. Each constructor fixes
 * variant to 0, 1 or 2 and stores its arguments in the same six shared fields, and onFocusChange
 * casts them back to the types that constructor took. On focus gain every variant swaps in a
 * highlight look and calls AppStyle.tapFeedback; on loss it restores the resting look. A field's
 * meaning depends entirely on variant, so a new variant needs its own constructor and matching
 * casts in the switch.
 */
package app.core;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.brivotra.launcher.MainActivity;

/* Общий обработчик фокуса для трёх видов плиток; variant выбирает ветку в onFocusChange. */
public final class FocusHighlighter4 implements View.OnFocusChangeListener{
        public final byte variant;
        public final GradientDrawable background;
        /**
         * Holds a ReeloView in variant 0, a RoundRectBorderDrawable in variant 1 and the focused
         * GradientDrawable in variant 2; the casts in onFocusChange rely on exactly this pairing.
         */
        public final Object target;
        public final Object decor;
        public final TextView label;
        public final boolean flag;
        /**
         * Holds the label text in variant 0 and the Activity in variants 1 and 2.
         */
        public final Object payload;

        public FocusHighlighter4(GradientDrawable bg, ReeloView rv, ImageView glyph, TextView label,
                boolean plainItem, String labelText) {
            this.variant = 0;
            this.background = bg;
            this.target = rv;
            this.decor = glyph;
            this.label = label;
            this.flag = plainItem;
            this.payload = labelText;
        }

        public FocusHighlighter4(TextView s, GradientDrawable bgNormal, GradientDrawable bgFocus, boolean detail, GradientBorderDrawable glow, Activity act) {
            this.variant = 2;
            this.label = s;
            this.background = bgNormal;
            this.target = bgFocus;
            this.flag = detail;
            this.decor = glow;
            this.payload = act;
        }

        public FocusHighlighter4(RoundRectBorderDrawable ring, GradientDrawable plate, TextView label, boolean unread,
                ThemeColors theme, MainActivity act) {
            this.variant = 1;
            this.target = ring;
            this.background = plate;
            this.label = label;
            this.flag = unread;
            this.decor = theme;
            this.payload = act;
        }

        @Override
        public final void onFocusChange(View v, boolean has) {
            // Resting scale; variants 1 and 2 raise it only while the view is focused, and variant
            // 0 never uses it.
            float scale = 1.0f;
            switch (this.variant) {
                case 0:
                    GradientDrawable bg = this.background;
                    ReeloView rv = (ReeloView) this.target;
                    ImageView glyph = (ImageView) this.decor;
                    TextView label = this.label;
                    boolean plainItem = this.flag;
                    String labelText = (String) this.payload;
                    // Variant 0 shows the focus background only while focused; when unfocused the
                    // view has no background at all.
                    v.setBackground(has ? bg : null);
                    // The tint is the theme focus color while focused and -1 otherwise, which as
                    // an ARGB int is opaque white. It is applied to both the icon and the label,
                    // and either may be absent.
                    int color = has ? rv.theme.focusColor : -1;
                    Drawable icon = glyph.getDrawable();
                    if (icon != null) {
                        icon.setTint(color);
                    }
                    if (label != null) {
                        label.setTextColor(color);
                    }
                    if (has) {
                        AppStyle.tapFeedback(v);
                        // The ReeloView's shared label is rewritten only on focus gain, so it
                        // keeps the last focused tile's text after focus leaves. It is empty when
                        // labels are switched off or the tile is a plain item.
                        rv.labelView.setText(rv.showLabels && !plainItem ? labelText : "");
                        return;
                    }
                    return;
                case 1:
                    TextView tx = this.label;
                    RoundRectBorderDrawable ring = (RoundRectBorderDrawable) this.target;
                    GradientDrawable plate = this.background;
                    boolean unread = this.flag;
                    ThemeColors theme = (ThemeColors) this.decor;
                    MainActivity act = (MainActivity) this.payload;
                    v.setBackground(has ? ring : plate);
                    // The normal text color is used only when the tile is unfocused and not
                    // unread; a focused tile or an unread one uses the accent color.
                    tx.setTextColor(!has && !unread ? theme.normalText : theme.accentText);
                    if (has) {
                        scale = 1.06f;
                    }
                    // Cancels any running scale animation so that a fast focus in and out cannot
                    // let an older animation finish after the new target is set.
                    v.animate().cancel();
                    // With motion enabled the scale animates over 140 ms to 1.06 or back to 1.0;
                    // otherwise it is set directly with no animation.
                    if (AppStyle.isMotionEnabled(act)) {
                        v.animate().scaleX(scale).scaleY(scale).setDuration(140L).setInterpolator(Prefs.interpolator).start();
                    } else {
                        v.setScaleX(scale);
                        v.setScaleY(scale);
                    }
                    if (has) {
                        AppStyle.tapFeedback(v);
                        return;
                    }
                    return;
                default:
                    // Any variant other than 0 or 1 lands here, and only the variant 2 constructor
                    // produces one. Key styling is delegated to SearchKeyboard, and the scale is
                    // 1.08 while focused and 1.0 otherwise.
                    SearchKeyboard.applyKeyStyle(this.label, this.background, (GradientDrawable) this.target, this.flag, (GradientBorderDrawable) this.decor, has);
                    Activity act2 = (Activity) this.payload;
                    if (has) {
                        scale = 1.08f;
                    }
                    SearchKeyboard.setKeyScale(this.label, act2, scale);
                    if (has) {
                        AppStyle.tapFeedback(v);
                        return;
                    }
                    return;
            }
        }
    }
