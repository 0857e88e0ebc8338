// A ChipLayout chip's focus change: the chip is restyled for its focused/selected state, with the tap feedback when it gains focus.
package app.core;

import android.view.View;
import android.widget.TextView;

public final class ChipFocusListener implements View.OnFocusChangeListener {
    public final ChipLayout layout;
    public final TextView chip;

    public ChipFocusListener(ChipLayout layout, TextView chip) {
        this.layout = layout;
        this.chip = chip;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        this.layout.applyChipStyle(this.chip);
        if (hasFocus) {
            AppStyle.tapFeedback(view);
        }
    }
}
