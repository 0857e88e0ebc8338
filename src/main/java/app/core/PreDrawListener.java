// While a ReorderController runs: before each frame the arrows follow the lifted tile (and the hint menu is placed once).
package app.core;

import android.view.ViewTreeObserver;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ReorderController controller;

    public PreDrawListener(ReorderController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onPreDraw() {
        this.controller.updateArrows();
        return true;
    }
}
