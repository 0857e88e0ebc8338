/*
 * The language key of the search keyboard: switches the letters between Cyrillic ("ru") and
 * Latin ("en"), also from the symbol set, and labels itself with the other language.
 */
package app.core;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Flips the shared letterLayout holder and copies the same value into layoutMode, which the
 * character keys read. SearchKeyboard.updateKeys then relabels the rows, keys and shift button
 * from those holders.
 */
public final class LanguageSwitchListener implements ValueProvider {
    public final Holder letterLayout;
    public final Holder layoutMode;
    public final Holder button;
    public final MutableInt shiftState;
    public final boolean phoneMode;
    public final int rowSize;
    public final LinearLayout[] rows;
    public final TextView[] keys;
    public final String[] labels;
    public final Holder shiftButton;

    public LanguageSwitchListener(Holder letterLayout, Holder layoutMode, Holder button, MutableInt shiftState, boolean phoneMode,
            int rowSize, LinearLayout[] rows, TextView[] keys, String[] labels, Holder shiftButton) {
        this.letterLayout = letterLayout;
        this.layoutMode = layoutMode;
        this.button = button;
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
        // Only "en" switches to "ru"; any other stored value switches to "en".
        String next = StringUtils2.sameText(this.letterLayout.value, "en") ? "ru" : "en";
        this.letterLayout.value = next;
        // Overwriting layoutMode leaves the symbol set: a "number" mode becomes the new letter
        // language, so KeyPressListener applies single shift again.
        this.layoutMode.value = next;
        TextView label = (TextView) this.button.value;
        // The button holder may still be empty; the layout is switched and the keys relabelled
        // either way.
        if (label != null) {
            // The key names the language it would switch to next: after switching to "en" it reads
            // "АБВ".
            label.setText(next.equals("en") ? "АБВ" : "ABC");
        }
        SearchKeyboard.updateKeys(this.shiftState, this.phoneMode, this.layoutMode, this.rowSize, this.rows, this.keys, this.labels, this.shiftButton);
        return Unit.INSTANCE;
    }
}
