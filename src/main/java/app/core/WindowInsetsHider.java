/*
 * Hides the status bar and navigation bar of a window through its WindowInsetsController, then
 * applies the bar behaviour through ProcessExitInfos.applyBarsBehavior. It returns
 * Unit.INSTANCE when the window has a controller and null when it has none, so callers can
 * tell whether anything was done.
 */
package app.core;

import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public final class WindowInsetsHider implements ValueProvider {
    public final Window window;

    @Override
    public final Object getValue() {
        final Object result;
        // Both branches run the same steps, so mode has no effect on the outcome.
        switch (this.mode) {
            case 0:
                WindowInsetsController controller = window.getInsetsController();
                if (controller != null) {
                    // The two inset types are ORed into one mask, so both bars are hidden in a
                    // single call.
                    controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    ProcessExitInfos.applyBarsBehavior(controller);
                    result = Unit.INSTANCE;
                } else {
                    result = null;
                }
                break;
            default:
                WindowInsetsController defaultController = window.getInsetsController();
                if (defaultController != null) {
                    defaultController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    ProcessExitInfos.applyBarsBehavior(defaultController);
                    result = Unit.INSTANCE;
                } else {
                    result = null;
                }
        }

        return result;
    }


    public final byte mode;

    public WindowInsetsHider(final Window window, final byte mode) {
        this.mode = mode;
        this.window = window;
    }
}
