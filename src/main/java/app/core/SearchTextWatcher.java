/*
 * Re-checks the search keyboard's confirm key after every edit of the field.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public final class SearchTextWatcher implements TextWatcher {
    public final EditText input;
    public final TextView button;
    public final PatternWrapper pattern;

    public SearchTextWatcher(EditText input, TextView button, PatternWrapper pattern) {
        this.input = input;
        this.button = button;
        this.pattern = pattern;
    }

    /**
     * The before-change and during-change callbacks do nothing; only the finished edit is acted
     * on.
     */
    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable text) {
        // After every change to the text, SearchKeyboard.updateSearchButton re-checks the confirm
        // button from the field's current content and the pattern, which is passed on unchanged,
        // even when null.
        SearchKeyboard.updateSearchButton(this.input, this.button, this.pattern);
    }
}
