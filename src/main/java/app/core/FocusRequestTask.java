// Posted once a panel is laid out: focuses the first view of its D-pad order that takes focus.
package app.core;

import android.view.View;

import java.util.ArrayList;

public final class FocusRequestTask implements Runnable {
    public final ArrayList views;
    public final byte kind;

    public FocusRequestTask(ArrayList views, byte kind) {
        this.views = views;
        this.kind = kind;
    }

    @Override
    public final void run() {
        for (Object view : this.views) {
            if (((View) view).requestFocus()) {
                return;
            }
        }
    }
}
