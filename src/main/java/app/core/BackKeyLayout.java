/*
 * Routes Back and Escape key presses to a callback before any child view sees them, and gives
 * every other key the normal FrameLayout dispatch.
 */
package app.core;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/** Обёртка, перехватывающая клавиши «Назад» и Escape выше дочерних View. */
public final class BackKeyLayout extends FrameLayout {
    public final ValueProvider backListener;

    public BackKeyLayout(Context context, ValueProvider backListener) {
        super(context);
        this.backListener = backListener;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Key codes 4 and 111 are the platform's KEYCODE_BACK and KEYCODE_ESCAPE.
        boolean isEventBackKey =
                event.getKeyCode() == 4 ||
                event.getKeyCode() == 111;
        if (isEventBackKey) {
            // The down event is consumed as well, so children never receive half of a press, and
            // only the up event triggers the callback.
            if (event.getAction() == 0) {
                return true;
            }
            if (event.getAction() == 1) {
                if (AppStyle.areSoundsEnabled(getContext())) {
                    AppStyle.disableSoundEffects(this);
                    SoundManager.playClick(getContext());
                }
                backListener.run();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
