/*
 * Gives D-pad center, Enter and numpad Enter (key codes 23, 66 and 160) a shrink to 97% over 70 ms
 * on the first key-down when motion is enabled, and passes the key-up to AppStyle.applyPressScale.
 */
package app.core;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

public final class KeyPressScaleListener implements View.OnKeyListener {
    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        view.getClass();
        keyEvent.getClass();
        boolean hasFocus = view.hasFocus();
        if (keyEvent.getKeyCode() == 23 || keyEvent.getKeyCode() == 66 || keyEvent.getKeyCode() == 160) {
            // Auto-repeat downs from a held key are ignored, so the shrink starts only once per
            // press.
            if (keyEvent.getAction() != 0 || keyEvent.getRepeatCount() != 0) {
                if (keyEvent.getAction() == 1) {
                    AppStyle.applyPressScale(view, hasFocus, false);
                }
            } else {
                // Any running scale animation is cancelled so the shrink starts from the view's
                // current state.
                view.animate().cancel();
                Context context = view.getContext();
                context.getClass();
                if (AppStyle.isMotionEnabled(context)) {
                    view.animate().scaleX(0.97f).scaleY(0.97f).setDuration(70L).start();
                }
            }
        }
        // Returning false leaves the event unconsumed, so normal click handling still runs.
        return false;
    }
}
