/*
 * A dialog around a text editor. It takes key input even while the editor lacks focus, plays the
 * app's own sounds for key presses, and can empty the editor when dismissed.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

public final class SearchDialog extends Dialog {

    public final Activity activity;
    public final boolean clearOnDismiss;
    /**
     * Assigned after construction. getEditor throws until it is set, and both dismiss and key
     * dispatch depend on it.
     */
    public EditText editor;

    public SearchDialog(Activity activity, boolean clearOnDismiss) {
        super(activity);
        this.activity = activity;
        this.clearOnDismiss = clearOnDismiss;
    }

    public final EditText getEditor() {
        EditText editText = this.editor;
        if (editText == null) {
            StringUtils2.throwUninitializedProperty("editor");
            throw null;
        }
        return editText;
    }

    @Override // android.app.Dialog
    public final void dismiss() {
        // Clearing before super.dismiss means the dialog, when shown again, starts with an empty
        // editor.
        if (this.clearOnDismiss) {
            getEditor().getText().clear();
        }
        super.dismiss();
    }

    @Override // android.app.Dialog, android.view.Window.Callback
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Fails fast on a null event.
        event.getClass();
        FocusTarget appStyleState = AppStyle.colorScheme;
        // Platform sound effects are turned off on the focused view, or on the decor view when
        // nothing has focus, and the app's own sounds play instead. Only on the first,
        // non-repeated event with action 0 does key 4 give a click and keys 23, 66 and 160 a
        // navigate sound.
        if (AppStyle.areSoundsEnabled(this.activity)) {
            View currentFocus = getCurrentFocus();
            if (currentFocus == null) {
                Window window = getWindow();
                if (window != null) {
                    currentFocus = window.getDecorView();
                } else {
                    currentFocus = null;
                }
            }
            AppStyle.disableSoundEffects(currentFocus);
            if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                int keyCode = event.getKeyCode();
                if (keyCode != 4) {
                    if (keyCode == 23 || keyCode == 66 || keyCode == 160) {
                        SoundManager soundManager = SoundManager.INSTANCE;
                        SoundManager.playNavigate(this.activity);
                    }
                } else {
                    SoundManager soundManager2 = SoundManager.INSTANCE;
                    SoundManager.playClick(this.activity);
                }
            }
        }
        // Route typing to the editor while it does not hold focus
        if (event.getAction() == 0 && !getEditor().hasFocus()) {
            // Key 67 removes the last character, and it is consumed even when the editor is
            // already empty.
            if (event.getKeyCode() == 67) {
                if (getEditor().length() > 0) {
                    getEditor().getText().delete(getEditor().length() - 1, getEditor().length());
                }
                return true;
            } else if (event.isPrintingKey() && event.getUnicodeChar() != 0) {
                getEditor().getText().append((char) event.getUnicodeChar());
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
