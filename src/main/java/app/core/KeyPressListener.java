/*
 * A character key of the search keyboard: appends the label its slot holds now, and after a
 * single shift returns the keyboard to lower case.
 */
package app.core;

import android.widget.EditText;

public final class KeyPressListener implements ValueProvider {
    public final String[] labels;
    public final int index;
    public final EditText input;
    public final MutableInt shiftState;
    public final Holder layoutMode;
    /** Holds the ValueProvider that relabels the keys; filled after the keys are built. */
    public final Holder keys;

    public KeyPressListener(String[] labels, int index, EditText input, MutableInt shiftState, Holder layoutMode, Holder keys) {
        this.labels = labels;
        this.index = index;
        this.input = input;
        this.shiftState = shiftState;
        this.layoutMode = layoutMode;
        this.keys = keys;
    }

    @Override
    public final Object getValue() {
        String label = this.labels[this.index];
        // An emptied slot types nothing.
        if (label.length() == 0) {
            return Unit.INSTANCE;
        }
        this.input.getText().append(label);
        // A single shift (1) lasts one letter; caps lock (2) stays. Shift means nothing on symbols.
        if (this.shiftState.value == 1 && !StringUtils2.sameText(this.layoutMode.value, "number")) {
            this.shiftState.value = 0;
            ValueProvider relabel = (ValueProvider) this.keys.value;
            if (relabel == null) {
                StringUtils2.throwUninitialized("buildKeys");
                throw null;
            }
            relabel.getValue();
        }
        return Unit.INSTANCE;
    }
}
