/*
 * A click listener that runs a ValueProvider action; kind 11 is a key of the search keyboard.
 */
package app.core;

import android.view.View;

public final class KeyClickListener implements View.OnClickListener {
    public final ValueProvider action;
    public final byte kind;

    public KeyClickListener(ValueProvider action, byte kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        this.action.getValue();
    }
}
