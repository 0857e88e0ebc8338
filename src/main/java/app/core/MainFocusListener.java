/*
 * Scales a view and sets its alpha when its focus changes. A focused view grows to 1.24, a
 * selected unfocused view to 1.08, and any other view rests at 1.0. Only a view that is neither
 * selected nor focused is dimmed, to 0.78.
 */
package app.core;

import android.view.View;

import ru.brivotra.launcher.MainActivity;

public final class MainFocusListener implements View.OnFocusChangeListener {
    public final boolean selected;
    public final MainActivity activity;

    public MainFocusListener(MainActivity mainActivity, boolean selected) {
        this.selected = selected;
        this.activity = mainActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        boolean selected = this.selected;
        MainActivity mainActivity = this.activity;
        float f = 1.0f;
        f = hasFocus ? 1.24f : (selected ? 1.08f : 1.0f);
        float f2 = 1.0f;
        float f3 = !selected && !hasFocus ? 0.78f : f2;
        view.setAlpha(f3);
        // The running animation is cancelled first so that an earlier focus change can't finish
        // after this one and leave the wrong scale.
        view.animate().cancel();
        if (AppStyle.isMotionEnabled(mainActivity)) {
            view.animate().scaleX(f).scaleY(f).setDuration(120L).setInterpolator(Prefs.pressInterpolator).start();
        } else {
            view.setScaleX(f);
            view.setScaleY(f);
        }
        if (hasFocus) {
            AppStyle.tapFeedback(view);
        }
    }
}
