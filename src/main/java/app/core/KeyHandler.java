/*
 * Key listener of a search keyboard key: while OK is held the key shrinks a little, and it grows
 * back to its focused size when OK is released; the click itself is left to the view.
 */
package app.core;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public final class KeyHandler implements View.OnKeyListener {
    public final TextView key;
    public final Activity activity;

    public KeyHandler(TextView key, Activity activity) {
        this.key = key;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // 23 is DPAD_CENTER, 66 ENTER and 160 NUMPAD_ENTER.
        if (keyCode != 23 && keyCode != 66 && keyCode != 160) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            SearchKeyboard.setKeyScale(this.key, this.activity, 0.96f);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            SearchKeyboard.setKeyScale(this.key, this.activity, this.key.hasFocus() ? 1.08f : 1.0f);
        }
        return false;
    }
}
