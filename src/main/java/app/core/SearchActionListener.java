/*
 * The confirm key of the search keyboard: hands the trimmed text, when acceptable, to the
 * callback and closes the dialog.
 */
package app.core;

import android.widget.EditText;

public final class SearchActionListener implements ValueProvider {
    public final EditText input;
    public final SearchDialog dialog;
    public final ResultCallback2 callback;
    public final int maxLength;
    public final PatternWrapper pattern;

    public SearchActionListener(EditText input, SearchDialog dialog, ResultCallback2 callback, int maxLength, PatternWrapper pattern) {
        this.input = input;
        this.dialog = dialog;
        this.callback = callback;
        this.maxLength = maxLength;
        this.pattern = pattern;
    }

    @Override
    public final Object getValue() {
        String text = StringUtils.trim(this.input.getText().toString()).toString();
        boolean acceptable = this.pattern != null ? this.pattern.matchesAll(text) : !StringUtils.isBlank(text);
        if (!acceptable) {
            return Unit.INSTANCE;
        }
        if (text.length() > this.maxLength) {
            text = text.substring(0, this.maxLength);
        }
        // The text is read before dismiss, which empties the field in code-entry mode.
        this.dialog.dismiss();
        if (this.callback != null) {
            this.callback.invoke(text);
        }
        return Unit.INSTANCE;
    }
}
