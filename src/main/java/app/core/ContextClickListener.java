// The power button of the quick-settings panel: closes the panel, then asks the accessibility
// service for the system power menu (when the service is not connected nothing more happens).
package app.core;

import android.content.Context;
import android.view.View;

import ru.brivotra.launcher.HomeButtonService;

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
        AppStyle.tapFeedback(view);
        this.closeAction.getValue();
        HomeButtonService service = HomeButtonService.currentInstance;
        if (service != null) {
            service.performAction("power_menu");
        }
    }
}
