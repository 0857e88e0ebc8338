/*
 * Styles views as they gain or lose focus, using one listener class whose kind byte picks the
 * behaviour and how target and payload are cast. Kinds 0, 1, 2 and 5 recolour, swap backgrounds,
 * fade or scale the view, and kind 3 hands off to MigrationActivity.styleButton. Kind 4 restyles a
 * ReeloView rail chip and rewrites its hint, while any other kind forwards to a wrapped listener
 * and records the focused view in a Holder. A kind whose target and payload do not match its
 * casts fails with ClassCastException on the first focus change.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.MigrationActivity;

public final class FocusStyler2 implements View.OnFocusChangeListener {
    public final byte kind;
    public final Object payload;
    public final Object target;

    /**
     * Always kind 6; the LaunchItem argument is not stored.
     */
    public FocusStyler2(View.OnFocusChangeListener listener, Holder dialogHolder, LaunchItem launchItem) {
        this.kind = (byte) 6;
        this.target = listener;
        this.payload = dialogHolder;
    }

    /**
     * Here the callback becomes the payload and the view the target, the reverse of the argument
     * order.
     */
    public FocusStyler2(KeyEvent.Callback callback, TextView view, byte kind) {
        this.kind = kind;
        this.payload = callback;
        this.target = view;
    }

    public FocusStyler2(Object target, Object payload, byte kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View view, boolean hasFocus) {
        byte b = this.kind;
        if (b == 0) {
            TextView label = (TextView) this.target;
            CallOverlay callOverlay = (CallOverlay) this.payload;
            // Kind 0 inverts colours on focus: black text on a white rounded background when
            // focused, white text otherwise.
            label.setTextColor(hasFocus ? -16777216 : -1);
            label.setBackground(Prefs.buildBackground(callOverlay.context, hasFocus ? -1 : 620756991, 11.0f, 0, 0.0f));
            return;
        }
        if (b != 1) {
            if (b == 2) {
                MainActivity mainActivity = (MainActivity) this.payload;
                TextView label = (TextView) this.target;
                view.setBackground(hasFocus ? mainActivity.focusedBackground : null);
                label.setTextColor(hasFocus ? mainActivity.accentColor : mainActivity.lastMode);
                float f2 = hasFocus ? 1.02f : 1.0f;
                // Cancelling first stops an unfinished scale animation from an earlier focus
                // change from overriding the new target.
                view.animate().cancel();
                // With motion disabled the scale jumps straight to its value instead of animating
                // over 120 ms.
                if (AppStyle.isMotionEnabled(mainActivity)) {
                    view.animate().scaleX(f2).scaleY(f2).setDuration(120L).setInterpolator(Prefs.interpolator).start();
                } else {
                    view.setScaleX(f2);
                    view.setScaleY(f2);
                }
                if (hasFocus) {
                    AppStyle.tapFeedback(view);
                    return;
                }
                return;
            }
            if (b == 3) {
                MigrationActivity.styleButton((TextView) this.target, (MigrationActivity) this.payload, hasFocus);
                return;
            }
            if (b == 4) {
                ReeloView reeloView = (ReeloView) this.payload;
                TextView textView = (TextView) this.target;
                reeloView.styleRailChip(textView);
                if (hasFocus) {
                    AppStyle.tapFeedback(textView);
                    TextView textView2 = reeloView.hintView;
                    String str;
                    // The hint is emptied when the view has no items; otherwise its wording
                    // depends on whether covers are shown.
                    if (!reeloView.hasItems) {
                        str = "";
                    } else if (reeloView.showCovers) {
                        str = "OK   Выбрать подборку      ↑   Инструменты      ↓   К обложкам";
                    } else {
                        str = "OK   Выбрать вкладку      ↓   К обложкам";
                    }
                    textView2.setText(str);
                    return;
                }
                return;
            }
            if (b == 5) {
                Drawable focusedDrawable = (Drawable) this.target;
                GradientDrawable gradientDrawable2 = (GradientDrawable) this.payload;
                // Kind 5 shows the highlight drawable at full opacity on focus and the gradient at
                // 0.72 alpha otherwise.
                view.setBackground(!hasFocus ? gradientDrawable2 : focusedDrawable);
                view.setAlpha(!hasFocus ? 0.72f : 1.0f);
                if (hasFocus) {
                    AppStyle.tapFeedback(view);
                    return;
                }
                return;
            }
            // Kind 6 and any other kind forward the change, then remember the focused view.
            View.OnFocusChangeListener onFocusChangeListener = (View.OnFocusChangeListener) this.target;
            Holder dialogHolder = (Holder) this.payload;
            // The wrapped listener may be null; the focused view is recorded on focus gain either
            // way and is not cleared on focus loss.
            if (onFocusChangeListener != null) {
                onFocusChangeListener.onFocusChange(view, hasFocus);
            }
            if (hasFocus) {
                dialogHolder.value = view;
                return;
            }
            return;
        }
        // Kind 1: gradient background, full opacity and a 1.12 scale on focus; no background, 0.86
        // alpha and normal size otherwise, with tap feedback only on gain.
        GradientDrawable gradientDrawable = (GradientDrawable) this.target;
        MainActivity mainActivity3 = (MainActivity) this.payload;
        view.setBackground(hasFocus ? gradientDrawable : null);
        view.setAlpha(hasFocus ? 1.0f : 0.86f);
        float f3 = hasFocus ? 1.12f : 1.0f;
        view.animate().cancel();
        if (AppStyle.isMotionEnabled(mainActivity3)) {
            view.animate().scaleX(f3).scaleY(f3).setDuration(120L).setInterpolator(Prefs.interpolator).start();
        } else {
            view.setScaleX(f3);
            view.setScaleY(f3);
        }
        if (hasFocus) {
            AppStyle.tapFeedback(view);
        }
    }
}
