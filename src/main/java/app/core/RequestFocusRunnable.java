/* Posted focus request: gives the view focus once the layout change before it has taken effect. */
package app.core;

import android.view.View;

public final class RequestFocusRunnable implements Runnable {
    public final View view;
    public final byte kind;

    public RequestFocusRunnable(View view, byte kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.view.requestFocus();
    }
}
