/*
 * Handles hardware key presses while a text-entry dialog is open, editing the typed text in the
 * input Holder and redrawing the dialog after each change. Every field is passed straight back to
 * DialogFactory.refreshKeypad in the same order the constructor receives it, so the listener
 * carries the whole keyboard state between rebuilds. Only key-down events are acted on. The method
 * returns true when it changed the text and false otherwise, so the dialog's own key handling
 * still runs.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class TextEntryKeyListener implements DialogInterface.OnKeyListener {
    public final Activity activity;
    public final Dialog dialog;
    public final LinearLayout keyboardRow;
    public final TextView previewText;
    public final int maxLength;
    public final int paramP;
    public final int paramQ;
    public final int paramR;
    public final int paramS;
    public final int paramV;
    /**
     * These holders are shared with the dialog builder. This listener only reads and writes
     * input.value, which must hold a non-null String because it is cast and measured on every key.
     */
    public final Holder symbolState;
    public final Holder numberState;
    public final Holder altState;
    public final Holder shiftState;
    public final Holder capsState;
    public final Holder input;
    public final AppIconLoader editor;
    public final boolean multiline;
    public final ArrayList keys;
    public final ArrayList rows;
    public final LauncherCallback callbacks;
    public final ThemeColors theme;
    
    /**
     * The argument order matches DialogFactory.refreshKeypad, so a caller can hand over the same
     * values it used to build the dialog.
     */
    public TextEntryKeyListener(final int maxLength, final int paramP, final int paramQ, final int paramR, final int paramS, final int paramV, final Activity activity, final Dialog dialog, final LinearLayout keyboardRow, final TextView previewText, final ArrayList keys, final ArrayList rows, final AppIconLoader editor, final LauncherCallback callbacks, final Holder input, final Holder shiftState, final Holder altState, final Holder symbolState, final Holder numberState, final Holder capsState, final ThemeColors theme, final boolean multiline) {
        this.input = input;
        this.keyboardRow = keyboardRow;
        this.previewText = previewText;
        this.theme = theme;
        this.keys = keys;
        this.rows = rows;
        this.shiftState = shiftState;
        this.activity = activity;
        this.altState = altState;
        this.symbolState = symbolState;
        this.numberState = numberState;
        this.capsState = capsState;
        this.editor = editor;
        this.multiline = multiline;
        this.maxLength = maxLength;
        this.paramP = paramP;
        this.paramQ = paramQ;
        this.paramR = paramR;
        this.paramS = paramS;
        this.dialog = dialog;
        this.callbacks = callbacks;
        this.paramV = paramV;
    }
    
    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int n, final KeyEvent keyEvent) {
        // 0 is KeyEvent.ACTION_DOWN; key-up and multiple-key events fall through to the final
        // return false.
        if (keyEvent.getAction() == 0) {
            // Fields are copied into locals only to feed the identical refreshKeypad calls below.
            final Holder input = this.input;
            final LinearLayout keyboardRow = this.keyboardRow;
            final TextView previewText = this.previewText;
            final ThemeColors theme = this.theme;
            final ArrayList keys = this.keys;
            final ArrayList rows = this.rows;
            final Holder shiftState = this.shiftState;
            final Activity activity = this.activity;
            final Holder altState = this.altState;
            final Holder symbolState = this.symbolState;
            final Holder numberState = this.numberState;
            final Holder capsState = this.capsState;
            final AppIconLoader editor = this.editor;
            final boolean multiline = this.multiline;
            final int maxLength = this.maxLength;
            final int paramP = this.paramP;
            final int paramQ = this.paramQ;
            final int paramR = this.paramR;
            final int paramS = this.paramS;
            final Dialog dialog = this.dialog;
            final LauncherCallback callbacks = this.callbacks;
            final int paramV = this.paramV;
            // Delete key removes the last character.
            if (n == 67 && ((CharSequence)input.value).length() > 0) {
                input.value = StringUtils.dropLastChar((String)input.value);
                DialogFactory.refreshKeypad(maxLength, paramP, paramQ, paramR, paramS, paramV, activity, dialog, keyboardRow, previewText, keys, rows, editor, callbacks, input, shiftState, altState, symbolState, numberState, capsState, theme, multiline);
                return true;
            }
            // Back also removes the last character while there is text.
            if (n == 4 && ((CharSequence)input.value).length() > 0) {
                input.value = StringUtils.dropLastChar((String)input.value);
                DialogFactory.refreshKeypad(maxLength, paramP, paramQ, paramR, paramS, paramV, activity, dialog, keyboardRow, previewText, keys, rows, editor, callbacks, input, shiftState, altState, symbolState, numberState, capsState, theme, multiline);
                return true;
            }
            // Space key.
            if (n == 62) {
                input.value = input.value + " ";
                DialogFactory.refreshKeypad(maxLength, paramP, paramQ, paramR, paramS, paramV, activity, dialog, keyboardRow, previewText, keys, rows, editor, callbacks, input, shiftState, altState, symbolState, numberState, capsState, theme, multiline);
                return true;
            }
            // For other printable keys, only letters, digits and spaces are accepted, and they are
            // stored in lowercase, so Shift+A appends "a". Punctuation and symbols return false.
            if (keyEvent.getUnicodeChar() > 0 && keyEvent.isPrintingKey()) {
                final char c = (char)keyEvent.getUnicodeChar();
                if (Character.isLetterOrDigit(c) || c == ' ') {
                    final Object value = input.value;
                    final char lowerCase = Character.toLowerCase(c);
                    input.value = "" + value + lowerCase;
                    DialogFactory.refreshKeypad(maxLength, paramP, paramQ, paramR, paramS, paramV, activity, dialog, keyboardRow, previewText, keys, rows, editor, callbacks, input, shiftState, altState, symbolState, numberState, capsState, theme, multiline);
                    return true;
                }
            }
        }
        return false;
    }
}
