/*
 * D-pad keys on a shelf card (group 0 the top cards, group 1 the doors): down from the top cards
 * switches to the doors tab and up from the doors back to the cards (ShelfItemUpdater, with the
 * tab's index). Left and right follow the cards' next-focus ids, so they are left to the view.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;

import java.util.List;

public final class KeyNavigationListener implements View.OnKeyListener {
    public final int group;
    public final ResultListener tabSwitch;
    public final List views;
    public final List items;

    public KeyNavigationListener(int group, ResultListener tabSwitch, List views, List items) {
        this.group = group;
        this.tabSwitch = tabSwitch;
        this.views = views;
        this.items = items;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (this.group == 0) {
                    this.tabSwitch.onResult(1);
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (this.group == 1) {
                    this.tabSwitch.onResult(0);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
