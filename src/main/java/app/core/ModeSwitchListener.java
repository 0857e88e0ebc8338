/*
 * Bottom-row keys of the search keyboard that change its state and relabel the keys: kind 0 the
 * shift key (off, single shift, caps lock), kind 1 the symbols key, kind 2 the erase key.
 */
package app.core;

import android.text.Editable;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ModeSwitchListener implements ValueProvider {
    public final byte kind;
    public final Holder layoutMode;
    /** The letter layout ("ru" or "en") the symbols key returns to. */
    public final Holder letterLayout;
    public final EditText input;
    public final MutableInt shiftState;
    public final boolean phoneMode;
    public final int rowSize;
    public final LinearLayout[] rows;
    public final TextView[] keys;
    public final String[] labels;
    public final Holder shiftButton;

    public ModeSwitchListener(Holder layoutMode, Holder letterLayout, MutableInt shiftState, boolean phoneMode, int rowSize,
            LinearLayout[] rows, TextView[] keys, String[] labels, Holder shiftButton, byte kind) {
        this.kind = kind;
        this.layoutMode = layoutMode;
        this.letterLayout = letterLayout;
        this.input = null;
        this.shiftState = shiftState;
        this.phoneMode = phoneMode;
        this.rowSize = rowSize;
        this.rows = rows;
        this.keys = keys;
        this.labels = labels;
        this.shiftButton = shiftButton;
    }

    public ModeSwitchListener(EditText input, boolean phoneMode, MutableInt shiftState, Holder layoutMode, int rowSize,
            LinearLayout[] rows, TextView[] keys, String[] labels, Holder shiftButton) {
        this.kind = 2;
        this.layoutMode = layoutMode;
        this.letterLayout = null;
        this.input = input;
        this.shiftState = shiftState;
        this.phoneMode = phoneMode;
        this.rowSize = rowSize;
        this.rows = rows;
        this.keys = keys;
        this.labels = labels;
        this.shiftButton = shiftButton;
    }

    @Override
    public final Object getValue() {
        switch (this.kind) {
            case 0:
                // Shift does nothing on the symbol set, which has no case.
                if (StringUtils2.sameText(this.layoutMode.value, "number")) {
                    return Unit.INSTANCE;
                }
                this.shiftState.value = (this.shiftState.value + 1) % 3;
                break;
            case 1:
                this.layoutMode.value = StringUtils2.sameText(this.layoutMode.value, "number") ? this.letterLayout.value : "number";
                break;
            default: {
                Editable text = this.input.getText();
                int length = text.length();
                if (length == 0) {
                    return Unit.INSTANCE;
                }
                text.delete(length - 1, length);
                // An emptied field starts the next word with a capital again, as at the start.
                if (text.length() > 0 || this.phoneMode || this.shiftState.value != 0) {
                    return Unit.INSTANCE;
                }
                this.shiftState.value = 1;
                break;
            }
        }
        SearchKeyboard.updateKeys(this.shiftState, this.phoneMode, this.layoutMode, this.rowSize, this.rows, this.keys, this.labels, this.shiftButton);
        return Unit.INSTANCE;
    }
}
