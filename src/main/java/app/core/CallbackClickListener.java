// A click that runs an action of the quick-settings panel: closing it (a tap on the dimmed area,
// kind 2) or a dock shortcut (kind 3).
package app.core;

import android.view.View;

public final class CallbackClickListener implements View.OnClickListener {
    public final ValueProvider action;
    public final byte kind;

    public CallbackClickListener(ValueProvider action, byte kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Shortcuts give tap feedback before they launch; closing by the backdrop stays silent.
        if (this.kind != 2) {
            AppStyle.tapFeedback(view);
        }
        this.action.getValue();
    }
}
