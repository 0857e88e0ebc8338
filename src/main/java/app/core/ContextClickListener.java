// The power button of the quick-settings panel: ClickHandler kind 2 closes the panel, then opens the
// power dialog through the accessibility service (lock when it can't), else the system settings.
package app.core;

import android.content.Context;
import android.view.View;

public final class ContextClickListener implements View.OnClickListener {
    public final ValueProvider closeAction;
    public final Context context;
    public final byte kind;

    public ContextClickListener(ValueProvider closeAction, Context context, byte kind) {
        this.closeAction = closeAction;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        new ClickHandler(this.closeAction, this.context, this.kind).onClick(view);
    }
}
