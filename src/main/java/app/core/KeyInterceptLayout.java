/*
 * Lays out children in a LinearLayout that takes over the back key and routes it to a CallOverlay
 * controller; all other keys are dispatched normally.
 */
package app.core;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public final class KeyInterceptLayout extends LinearLayout {

    public final CallOverlay controller;

    public KeyInterceptLayout(CallOverlay controller, Context context) {
        super(context);
        this.controller = controller;
    }

    @Override // android.view.ViewGroup, android.view.View, android.view.KeyEvent.Callback
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        keyEvent.getClass();
        // Key code 4 is the Android back key.
        if (keyEvent.getKeyCode() != 4) {
            return super.dispatchKeyEvent(keyEvent);
        }
        // Both the down and up events of back are consumed, but only an uncanceled release acts.
        // If the controller is closing, its buttons are rebuilt instead of dismissing.
        if (keyEvent.getAction() == 1 && !keyEvent.isCanceled()) {
            CallOverlay controller = this.controller;
            if (controller.closing) {
                controller.populateButtons();
            } else {
                controller.dismiss();
            }
        }
        return true;
    }
}
