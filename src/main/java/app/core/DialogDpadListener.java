/*
 * Routes left and right D-pad presses on a dialog's view to DialogFactory.moveSelection while the
 * enabled flag is false, passing along all of the dialog's selection state.
 */
package app.core;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

public final class DialogDpadListener implements View.OnKeyListener {
    public final BackgroundTask7 callback;
    public final Pair2[] items;
    public final ArrayList itemList;
    public final Dialog dialog;
    public final boolean enabled;
    public final boolean looping;
    public final MenuAction navigator;
    public final SharedPreferences prefs;
    public final String tag;

    public DialogDpadListener(boolean enabled, Dialog dialog, MenuAction navigator, Pair2[] items, SharedPreferences prefs, boolean looping, String tag, ArrayList itemList, BackgroundTask7 callback) {
        this.enabled = enabled;
        this.dialog = dialog;
        this.navigator = navigator;
        this.items = items;
        this.prefs = prefs;
        this.looping = looping;
        this.tag = tag;
        this.itemList = itemList;
        this.callback = callback;
    }

    @Override // android.view.View.OnKeyListener
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // When enabled is true, or the key is neither DPAD_LEFT (21) nor DPAD_RIGHT (22), the
        // event is passed on unconsumed.
        if (this.enabled || (keyCode != 21 && keyCode != 22)) {
            return false;
        }
        // Only the first ACTION_DOWN moves the selection, by -1 for left and +1 for right; key-up
        // and auto-repeat events are still consumed so nothing else reacts to them.
        if (event.getAction() == 0 && event.getRepeatCount() == 0) {
            DialogFactory.moveSelection(this.enabled, this.dialog, this.navigator, this.items, this.prefs, this.looping, this.tag, this.itemList, this.callback, keyCode == 21 ? -1 : 1);
        }
        return true;
    }
}
