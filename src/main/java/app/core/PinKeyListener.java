/*
 * Feeds hardware key presses into a PIN entry dialog. On key-down only, digit keys from the main
 * row or the numeric keypad become the characters 0 to 9 and are handed to
 * DialogFactory.appendDigit with all the dialog state. Delete trims the text held in state and
 * redraws the digits.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.ArrayList;

public final class PinKeyListener implements DialogInterface.OnKeyListener {
    public final Holder state;
    public final TextView display;
    public final String pin;
    public final ThemeColors theme;
    public final boolean secure;
    public final Activity activity;
    public final Dialog dialog;
    public final ResultCallback2 callback;
    public final ArrayList digits;

    public PinKeyListener(Holder state, TextView display, String pin, ThemeColors theme, boolean secure, Activity activity, Dialog dialog, ResultCallback2 callback, ArrayList digits) {
        this.state = state;
        this.display = display;
        this.pin = pin;
        this.theme = theme;
        this.secure = secure;
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
        this.digits = digits;
    }

    @Override
    public final boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
        // Action 0 is KeyEvent.ACTION_DOWN, so key-up events fall through and return false,
        // leaving them to the dialog's default handling.
        if (event.getAction() == 0) {
            Holder state = this.state;
            TextView display = this.display;
            String pin = this.pin;
            ThemeColors theme = this.theme;
            boolean secure = this.secure;
            Activity activity = this.activity;
            Dialog dialog = this.dialog;
            ResultCallback2 callback = this.callback;
            ArrayList digits = this.digits;
            // Digit keys 0-9 on the main row.
            if (7 <= keyCode && keyCode < 17) {
                // Subtracting the first code gives the digit, e.g. code 10 becomes "3".
                DialogFactory.appendDigit(activity, dialog, display, pin, String.valueOf(keyCode - 7), digits, callback, state, theme, secure);
                return true;
            }
            // Digit keys 0-9 on the numeric keypad.
            if (144 <= keyCode && keyCode < 154) {
                // For example, keypad code 150 becomes "6".
                DialogFactory.appendDigit(activity, dialog, display, pin, String.valueOf(keyCode - 144), digits, callback, state, theme, secure);
                return true;
            }
            // Delete key removes the last entered digit.
            if (keyCode == 67) {
                // Delete on an empty entry is still consumed but changes nothing.
                if (((CharSequence) state.value).length() > 0) {
                    state.value = StringUtils.dropLastChar((String) state.value);
                    DialogFactory.renderDigits(digits, activity, state, theme);
                }
                return true;
            }
        }
        return false;
    }
}
